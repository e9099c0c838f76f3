/*
 * Fetches payment data from an API URL on a background thread and passes the response, parsed by
 * HandlerMessageAbstract as RestApiResponse<Payment>, to a callback on the thread that called
 * init. The before-callback runs first, synchronously, then the request thread starts.
 */
package biz.obvivio.yatu.http;

import android.os.Handler;
import android.os.Message;

import biz.obvivio.yatu.model.Payment;
import biz.obvivio.yatu.model.RestApiResponse;
import biz.obvivio.yatu.utils.HandlerMessageAbstract;

import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;

public class PaymentHelper {

    private Handler handler;

    public static PaymentHelper getInstance () {
        return new PaymentHelper();
    }

    public void init(String apiUrl, HandlerBeforeCallBack beforeCallBack, HandlerCallBack handlerCallBack,RequestBody formBody) {

        // Bound to the calling thread's looper, so handleMessage and handlerCallBack run there,
        // never on the request thread.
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
                new TypeToken<RestApiResponse<Payment>>(){}
        );

        // The body must be set before start, because the worker thread chooses POST when it is
        // present and GET when it is null.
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
