/*
 * Runs one HTTP request on a new thread and delivers the Gson-parsed response to a Handler.
 * Callers construct it with a Handler, URL and TypeToken, optionally set a form body, then call
 * start. The thread sends a GET, or a POST when a form body is set, parses the body into the
 * token's type and posts the result as Message.obj. The OkHttpClient and Gson are static and
 * shared by every instance.
 */
package biz.obvivio.yatu.utils;

import android.os.Handler;
import android.os.Message;

import biz.obvivio.yatu.model.RestApiResponse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HandlerMessageAbstract {

    /**
     * One client for all requests, so they share its connection pool and threads.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient();

    public static Gson gson = new Gson();

    private Handler handler = null;

    private String apiUrl = null;

    private TypeToken typeToken = null;

    private RequestBody formBody = null;

    private ErrorCallback errorCallback;

    public HandlerMessageAbstract (Handler handler, String apiUrl, TypeToken typeToken) {

        this.handler = handler;
        this.apiUrl = apiUrl;
        this.typeToken = typeToken;

    }

    /**
     * The thread reads apiUrl, formBody, typeToken and handler when it runs, not when start is
     * called, so every setter call belongs before start.
     */
    public void start () {

        new Thread() {
            private String content;

            @Override
            public void run() {
                try {

                    // Always built as a GET, and used only when formBody is null.
                    final Request request = new Request.Builder().url(apiUrl).build();

                    // 有表单时改用 POST 请求
                    Request call = formBody != null
                            ? new Request.Builder().url(apiUrl).post(formBody).build()
                            : request;

                    content = okHttpClient.newCall(call).execute().body().string();

                    RestApiResponse restApiResponse = null;

                    try {
                        restApiResponse = gson.fromJson(content, typeToken.getType());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // On a parse failure the thread returns without posting, so the Handler
                        // never receives a message. An IOException from the call likewise ends
                        // with no message.
                        return;
                    }

                    // Message.obtain takes a pooled Message. sendMessage queues it to the
                    // Handler's looper thread, where handleMessage casts obj back to
                    // RestApiResponse.
                    Message message = Message.obtain();

                    message.obj = restApiResponse;

                    handler.sendMessage(message);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    public void request () {

    }

    public interface ErrorCallback {

        public void onError ();

    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public TypeToken getTypeToken() {
        return typeToken;
    }

    public void setTypeToken(TypeToken typeToken) {
        this.typeToken = typeToken;
    }

    public RequestBody getFormBody() {
        return formBody;
    }

    public void setFormBody(RequestBody formBody) {
        this.formBody = formBody;
    }
}
