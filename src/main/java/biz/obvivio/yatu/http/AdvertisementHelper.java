/*
 * Fetches advertisement data from an API URL on a background thread and passes the parsed response
 * to a callback. init builds a Handler, runs the optional before-callback synchronously, then
 * starts a HandlerMessageAbstract thread that parses the body as RestApiResponse<Advertisement>
 * and posts it back to that Handler.
 */
package biz.obvivio.yatu.http;

import android.os.Handler;
import android.os.Message;

import biz.obvivio.yatu.model.Advertisement;
import biz.obvivio.yatu.model.RestApiResponse;
import biz.obvivio.yatu.utils.HandlerMessageAbstract;

import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;

public class AdvertisementHelper {

    private Handler handler;

    /**
     * Returns a new helper on every call, so no state is shared between requests.
     */
    public static AdvertisementHelper getInstance () {
        return new AdvertisementHelper();
    }

    public void init(String apiUrl, HandlerBeforeCallBack beforeCallBack, HandlerCallBack handlerCallBack,RequestBody formBody) {

        // The no-argument Handler binds to the looper of the thread calling init, so init must run
        // on a looper thread and handlerCallBack runs on that same thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                RestApiResponse restApiResponse = (RestApiResponse) msg.obj;

                if (handlerCallBack != null) {
                    handlerCallBack.run(restApiResponse);
                }

            }
        };

        if (beforeCallBack != null) {
            beforeCallBack.run();
        }

        HandlerMessageAbstract httpThread = new HandlerMessageAbstract(
                handler,
                apiUrl,
                new TypeToken<RestApiResponse<Advertisement>>(){}
        );

        httpThread.setFormBody(formBody);

        httpThread.start();
    }

    public interface HandlerCallBack<T> {
        void run(T result);
    }

    public interface HandlerBeforeCallBack<T> {
        void run();
    }

}
