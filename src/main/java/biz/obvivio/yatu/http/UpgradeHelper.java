/*
 * Fetches upgrade information from an API URL on a background thread and passes the response,
 * parsed as RestApiResponse<Upgrade>, to a callback on the thread that called init. Like the other
 * helpers, it runs the before-callback, creates a HandlerMessageAbstract with this Handler and
 * starts it.
 */
package biz.obvivio.yatu.http;

import android.os.Handler;
import android.os.Message;

import biz.obvivio.yatu.model.RestApiResponse;
import biz.obvivio.yatu.model.Upgrade;
import biz.obvivio.yatu.utils.HandlerMessageAbstract;

import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;

public class UpgradeHelper {

    private Handler handler;

    public static UpgradeHelper getInstance () {
        return new UpgradeHelper();
    }

    public void init(String apiUrl, HandlerBeforeCallBack beforeCallBack, HandlerCallBack handlerCallBack,RequestBody formBody) {

        // The cast relies on HandlerMessageAbstract placing the parsed RestApiResponse in msg.obj.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                RestApiResponse restApiResponse = (RestApiResponse) msg.obj;

                if (handlerCallBack != null) {
                    handlerCallBack.run(restApiResponse);
                }

            }
        };

        // Runs on the caller's thread before the request starts, so it always finishes before
        // handlerCallBack can run.
        if (beforeCallBack != null) {
            beforeCallBack.run();
        }

        HandlerMessageAbstract httpThread = new HandlerMessageAbstract(
                handler,
                apiUrl,
                new TypeToken<RestApiResponse<Upgrade>>(){}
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
