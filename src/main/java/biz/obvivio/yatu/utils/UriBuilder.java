/*
 * Assembles a URL with Android's Uri.Builder from a scheme, an authority, path segments, query
 * parameters and fragments. setUriBuilder stores the parts, and buildUrl joins them and keeps the
 * result in url. DefaultConfig holds the scheme and authority that RequestUrlBuilder passes in.
 */
package biz.obvivio.yatu.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UriBuilder {

    /**
     * These fields are public and non-final, so reassigning them changes every URL that
     * RequestUrlBuilder builds afterwards.
     */
    public static class DefaultConfig {

        // scheme
        public static String scheme = "https";

        // authority
        public static String authority = "api.appserver.example";

    }

    // scheme
    private String scheme;

    // authority
    private String authority;

    // path
    private ArrayList<String> paths = new ArrayList<>();

    // params
    private Map<String, String> params = new HashMap<>();

    // fragment
    private ArrayList<String> fragment = new ArrayList<>();

    // built url
    private String url;

    // 构造器
    public static UriBuilder getInstance () {
        return new UriBuilder();
    }

    public UriBuilder setUriBuilder (String scheme, String authority, ArrayList<String> paths, Map<String, String> params, ArrayList<String> fragment) {
        this.scheme = scheme;
        this.authority = authority;
        // The caller's references replace the empty defaults as given, so a null paths list
        // reaches buildUrl.
        this.paths = paths;
        this.params = params;
        this.fragment = fragment;

        return this;
    }

    // 构造
    public String buildUrl () {

        // Only scheme has a fallback; authority is used as given, a port included.
        if (scheme == null) {
            scheme = "http";
        }

        // 构造器
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(scheme).encodedAuthority(authority);

        // appendPath percent-encodes each segment, so a "/" inside an item stays in one segment;
        // [v1, ad] produces /v1/ad.
        for (String pathItem : paths) {
            builder.appendPath(pathItem);
        }

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Parameters follow the map's iteration order, with keys and values encoded;
                // {id=3} adds ?id=3.
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        if (fragment != null) {
            for (String fragmentItem : fragment) {
                // Each fragment call replaces the previous one, so only the last item survives:
                // [a, b] yields #b.
                builder.fragment(fragmentItem);
            }
        }

        url = builder.build().toString();

        return url;

    }

}
