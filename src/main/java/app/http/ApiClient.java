/*
 * Sends form or multipart POST requests through OkHttp and delivers the JSON reply to callbacks on
 * the main thread. One static instance, built by init, holds the URL config, token source, session
 * handler and debug flag, and the static entry points return null or do nothing until init has
 * run. postFormInternal and uploadMultipart hand off to each other depending on whether the params
 * hold file lists. Both attach the token and pass failures to postFailure and replies to
 * handleResponse. The reply body is read on the OkHttp thread, then posted to the main looper,
 * where dispatchJson chooses the callback method by the callback's interface.
 */
package app.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import net.rentavel.comm.util.StringUtil;
import app.util.HttpClients;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.JsonUtil;
import net.HttpUtils;

public class ApiClient {

    private final ConfigProvider config;
    private final SessionHandler  sessionHandler;
    private final TokenProvider   tokenProvider;
    private final boolean debug;

    /**
     * Replaced on every init call and null before the first one, which every static entry point
     * checks.
     */
    private static ApiClient instance;

    private ApiClient(ConfigProvider config, SessionHandler sessionHandler, TokenProvider tokenProvider, boolean debug) {
        this.config        = config;
        this.sessionHandler= sessionHandler;
        this.tokenProvider = tokenProvider;
        this.debug         =  debug;
    }

    public static void init(ConfigProvider config, SessionHandler sessionHandler, TokenProvider tokenProvider,boolean debug) {
        instance = new ApiClient(config, sessionHandler, tokenProvider, debug);
    }

    public static String resolveUrl(String path) {
        return instance == null || instance.config == null ? null : instance.config.resolveUrl(path);
    }

    public static String getAppKey() {
        return instance == null || instance.config == null ? null : instance.config.getAppKey();
    }

    public static String getToken(Context context) {
        return instance == null || instance.tokenProvider == null ? null : instance.tokenProvider.getToken(context);
    }

    /**
     * Passes the end of a session to the session handler; does nothing before init or without a
     * context.
     */
    public static void logout(Context context) {
        if (instance == null) return;
        if (context == null) return;
        instance.sessionHandler.onSessionExpired(context);
    }

    /**
     * Asynchronous: returns at once, and the callback later runs on the main thread, or never if
     * init has not run or context is null.
     */
    public static void postForm(Context context, String action, RequestParams requestParams, ResponseCallback callback) {
        if (instance == null) return;
        if (context == null) return;
        instance.postFormInternal(context, action, requestParams, callback);
    }

    /**
     * Replies reach onJsonResult because the callback is a JsonCallback. If the params hold no
     * file lists, the call falls back to a plain form post and the listener is never used.
     */
    public static void uploadFiles(Context context, String action, RequestParams requestParams, JsonCallback callback,HttpUtils.ProgressListener listener) {
        if (instance == null) return;
        if (context == null) return;
        instance.uploadMultipart(context, action, requestParams, callback, listener);
    }

    private void postFormInternal(final Context context, final String action,RequestParams requestParams, final ResponseCallback callback) {
        // Any file list turns the request into multipart, with a progress listener that ignores
        // every update.
        Map listParams = requestParams.getListParams();
        if ((listParams != null) && !listParams.isEmpty()) {
            uploadMultipart(context, action, requestParams, callback, new HttpUtils.ProgressListener() {
                @Override public void onProgress(long transferredBytes, long contentLength) {
                }
                @Override public void onLength(long speed) {
                }
            });
            return;
        }

        final String target = config.resolveUrl(action);

        OkHttpClient client = HttpClients.getShortTimeoutClient();
        FormBody.Builder formBuilder = new FormBody.Builder();

        // Each string entry becomes one form field; with no entries the form body is empty but
        // still posted.
        final Map stringParams = requestParams.getStringParams();
        if ((stringParams != null) && !stringParams.isEmpty()) {
            Set<Map.Entry<String, String>> entries = stringParams.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        FormBody requestBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        // The token header is added only when the provider returns a non-empty token.
        String token = tokenProvider.getToken(context);
        if (!StringUtil.isEmpty(token)) {
            requestBuilder.header("token", token);
        }

        Request request = requestBuilder
                .url(target)
                .post(requestBody)
                .build();

        // enqueue does not block; both outcomes arrive on an OkHttp thread and are forwarded to
        // main-thread delivery.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(context, callback, response, action, stringParams);
            }
        });
    }

    private void uploadMultipart(final Context context, final String action, RequestParams requestParams, ResponseCallback callback,HttpUtils.ProgressListener uploadListener) {
        Map listParams = requestParams.getListParams();
        // Mirrors the check in postFormInternal: each method hands off to the other only in the
        // case it does not handle, so a call ends after at most one hop.
        if ((listParams == null) || listParams.isEmpty()) {
            postFormInternal(context, action, requestParams, callback);
            return;
        }

        final String target = config.resolveUrl(action);
        final Map stringParams = requestParams.getStringParams();

        String token = tokenProvider.getToken(context);

        // Unlike the form path, the token goes to HttpUtils without an emptiness check.
        HttpUtils.postMultipart(target, stringParams, listParams, token,
                uploadListener, new Callback() {
                           @Override
                           public void onFailure(Call call, IOException e) {
                               postFailure(callback);
                           }
                           @Override
                           public void onResponse(Call call, Response response) {
                               handleResponse(context, callback, response, target, stringParams);
                           }
                       });
    }

    /**
     * Posting to the main looper makes failure callbacks run on the UI thread, like successful
     * replies.
     */
    private void postFailure(ResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> notifyFailure(callback));
    }
    private void notifyFailure(ResponseCallback callback) {
        dispatchNetworkError(callback);
    }

    /**
     * Runs on the OkHttp callback thread and reads the whole body there before posting delivery. A
     * null callback only closes the response. An IOException while reading leaves the body null,
     * which is then handled like an empty reply.
     */
    private void handleResponse(Context context, ResponseCallback callback, Response response, String path,Map params) {
        if (callback == null) {
            response.close();
            return;
        }

        String result = null;
        try {
            if (response.body() != null){
                result = response.body().string();
            }
        } catch (IOException ignored) {

        }

        final String body = result;
        Handler handler = new Handler(Looper.getMainLooper());

        // A blank body posts a network error and nothing else.
        if (StringUtil.isEmpty(result)) {
            handler.post(() -> notifyEmptyResponse(callback));
            return;
        }

        // Request/response dump in debug mode, skipping the heartbeat endpoint
        if (debug && !"common/heartbeat".equals(path)) {
            StringBuilder builder = new StringBuilder();
            builder.append(" ").append("\n");
            builder.append("==============================================================================================================================").append("\n");
            builder.append("== http: ").append(path).append("\n");
            if ((params != null) && !params.isEmpty()) {
                Set<Map.Entry<String, String>> entries = params.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    builder.append("== ").append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
                }
            }
            String str = "";
            if (result != null) {
                // Caps the logged reply at 1900 characters; for example, a 2500-character reply
                // logs characters 0 to 1899.
                if (result.length() > 1900) {
                    str = result.substring(0, 1900);
                } else {
                    str = result;
                }
            }
            builder.append("== response: ").append(str).append("\n");
            builder.append("==============================================================================================================================");

            Log.e("DB", builder.toString());
        }

        // body is a final copy of result because the lambda can capture only effectively final
        // locals, and result is reassigned above.
        handler.post(() -> deliverResponse(context, callback, body));
    }

    private void notifyEmptyResponse(ResponseCallback callback) {
        dispatchNetworkError(callback);
    }

    private void deliverResponse(Context context, ResponseCallback callback, String body) {
        dispatchJson(context, callback, body);
    }

    /**
     * A missing code is read as the default of -1. Code -2 means an expired session: the session
     * handler runs and the callback is not called, unless no handler is set. Otherwise the first
     * matching interface, in the order JsonCallback, ListCallback, ErrorCallback, receives the
     * call, and a plain ResponseCallback receives nothing.
     */
    private void dispatchJson(Context context, ResponseCallback callback, String body) {
        if (callback == null) {
            return;

        }
        JSONObject json = JsonUtil.parseJSONObject(body);
        // -1 is the value used when the reply has no usable code, so it cannot be told apart from
        // a server that sends -1.
        int code = JsonUtil.getIntOrDefault(json, "code", -1);
        String message = JsonUtil.getString(json, "msg");
        if ((code == -2) && (sessionHandler != null)) {
            sessionHandler.onSessionExpired(context);
            return;
        }
        if (callback instanceof JsonCallback) {
            JSONObject data = JsonUtil.getJSONObject(json,"data");
            ((JsonCallback)callback).onJsonResult(code, message, data);
        } else if (callback instanceof ListCallback) {
            List datas = JsonUtil.getObjectList(json,"data");
            ((ListCallback)callback).onListResult(code, message,datas);
        } else if (callback instanceof ErrorCallback) {
            ((ErrorCallback)callback).onError(code, message);
        }
    }

    /**
     * Network failures and empty replies both report code -404 with a fixed message and null data,
     * so callers tell them apart from server codes by that value.
     */
    private void dispatchNetworkError(ResponseCallback callback) {
        if (callback == null) {
            return;

        }
        int code = -404;
        String message = "　　网络异常　　";
        if (callback instanceof JsonCallback) {
            ((JsonCallback)callback).onJsonResult(code, message, null);
        } else if (callback instanceof ListCallback) {
            ((ListCallback)callback).onListResult(code, message, null);
        } else if (callback instanceof ErrorCallback) {
            ((ErrorCallback)callback).onError(code, message);
        }
    }

    /**
     * Supplies the full URL for an action path and the app key, both exposed through the static
     * getters.
     */
    public interface ConfigProvider {
        String resolveUrl(String action);
        String getAppKey();
    }

    public interface TokenProvider {
        String getToken(Context context);
    }

    public interface SessionHandler {
        void onSessionExpired(Context context);
    }

    /**
     * Declares no methods; dispatch relies only on which of its subinterfaces a callback
     * implements.
     */
    public interface ResponseCallback {
    }

    public interface JsonCallback extends ResponseCallback {
        void onJsonResult(int code, String message, JSONObject json);
    }

    public interface ListCallback extends ResponseCallback {
        void onListResult(int code, String message, List result);
    }

    public interface ErrorCallback extends ResponseCallback {
        void onError(int code, String message);
    }

}
