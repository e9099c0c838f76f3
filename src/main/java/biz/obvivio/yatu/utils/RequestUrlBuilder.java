/*
 * Builds a request URL from path segments, query parameters and fragments on top of
 * UriBuilder.DefaultConfig's scheme and authority, and returns an empty string instead of null.
 */
package biz.obvivio.yatu.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RequestUrlBuilder {


    /**
     * path must not be null, because buildUrl loops over it without a check. params and fragment
     * may be null, and the LinkedHashMap keeps the query parameters in insertion order.
     */
    public static String build (ArrayList<String> path, LinkedHashMap<String, String> params, ArrayList<String> fragment) {

        UriBuilder uriBuilder = new UriBuilder();

        uriBuilder.setUriBuilder(
                UriBuilder.DefaultConfig.scheme,
                UriBuilder.DefaultConfig.authority,
                path,
                params,
                fragment
        );

        String builtUrl = uriBuilder.buildUrl();

        return builtUrl == null ? "" : builtUrl;
    }

}
