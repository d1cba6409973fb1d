/*
 * Builds OkHttp request builders from GetRequest and PostRequest objects and hands out one lazily
 * built, shared OkHttpClient. The URL-only builders pass the request URL through logUrl, which
 * appends any params as an encoded query string and logs the result. The builders that carry a
 * body go through form or JSON body helpers before setting the URL. The static client field is
 * state shared by all callers and is created on the first getClient call.
 */
package app.net;

import android.net.Uri;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import get.GetRequest;
import logging.Logger;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import post.PostRequest;

import org.json.JSONObject;

public abstract class HttpRequests {

    /**
     * Null until the first getClient call; the same instance is reused afterwards.
     */
    private static OkHttpClient client;

    private static Request.Builder withPostHeaders(Request.Builder builder, PostRequest body) {
        body.getHeaders();
        return builder;
    }

    private static Request.Builder withGetHeaders(Request.Builder builder, GetRequest body) {
        body.getHeaders();
        return builder;
    }

    /**
     * The params, encoded, are appended to the URL as its query; the result is logged and returned.
     */
    private static String logUrl(String url, Map params) {
        // Example: url "/p" with params {a=1, b=x y} gives "/p?a=1&b=x%20y". A URL that already
        // contains '?' gets '&' before its first pair. Pairs follow the map's iteration order, and
        // a null value becomes the text "null".
        StringBuffer sb = new StringBuffer(url);
        for (Object key : params == null ? Collections.emptySet() : params.keySet()) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(String.valueOf(key)))
                    .append('=').append(Uri.encode(String.valueOf(params.get(key))));
        }
        Logger.log("url:" + sb);
        return sb.toString();
    }

    private static SSLSocketFactory createTlsSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults, with a fresh
            // SecureRandom as its source of randomness.
            sc.init(null, null, new SecureRandom());
            sslSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        // On any failure this returns null instead of throwing.
        return sslSocketFactory;
    }


    /**
     * description: 生成自定义请求
     */
    public static Request.Builder buildPostRequest(PostRequest postRequest) {

        Request.Builder singleBuilder = withPostHeaders(new Request.Builder(), postRequest);
        String url = postRequest.getUrl();
        postRequest.getParams();
        // Passing null to logUrl adds no query, so the request targets getUrl() exactly, and that
        // URL is still logged.
        singleBuilder.url(logUrl(url, null));
        return singleBuilder;
    }

    public static Request.Builder buildGetRequest(GetRequest getRequest) {

        Request.Builder singleBuilder = withGetHeaders(new Request.Builder(), getRequest);
        String url = getRequest.getUrl();
        // GET params become the URL query through logUrl. No body is set, so the builder keeps
        // OkHttp's default GET method.
        singleBuilder.url(logUrl(url, getRequest.getParams()));
        return singleBuilder;
    }


    public static OkHttpClient getClient() {
        // Built only once, with the TLS factory and a 15-second connect timeout.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(createTlsSocketFactory());
            builder.connectTimeout(15, TimeUnit.SECONDS);
            // Later calls return this same instance, so its TLS and timeout settings apply to
            // every request run through it.
            client = builder.build();
        }
        return client;
    }

    /**
     * description: 创建POST Body
     */
    private static FormBody createPostBody(PostRequest postRequest) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        postRequest.getParams();
        // Always ends in a NullPointerException.
        throw null;
    }

    /**
     * description: 创建Get Body
     */
    private static FormBody createGetBody(GetRequest getRequest) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        getRequest.getParams();
        // Always ends in a NullPointerException.
        throw null;
    }

    private static String createJsonBody(HeaderMap params) {
        JSONObject jsonObject = new JSONObject();
        // Always ends in a NullPointerException.
        throw null;
    }

    public static Request.Builder postRequest(PostRequest postRequest) {

        FormBody requestBody = createPostBody(postRequest);
        Request.Builder singleBuilder = withPostHeaders(new Request.Builder(), postRequest);
        singleBuilder.post(requestBody)
                .url(postRequest.getUrl());
        return singleBuilder;
    }

    public static Request.Builder getRequest(GetRequest getRequest) {
        FormBody requestBody = createGetBody(getRequest);
        Request.Builder singleBuilder = withGetHeaders(new Request.Builder(), getRequest);
        singleBuilder.post(requestBody)
                .url(getRequest.getUrl());
        return singleBuilder;
    }

    public static Request.Builder postJsonRequest(PostRequest postRequest) {

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        postRequest.getParams();
        String body = createJsonBody(null);
        RequestBody requestBody = RequestBody.create(mediaType, body);
        Request.Builder singleBuilder = withPostHeaders(new Request.Builder(), postRequest);
        singleBuilder.post(requestBody)
                .url(postRequest.getUrl());
        return singleBuilder;
    }

    public static Request.Builder getJsonRequest(GetRequest getRequest) {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        getRequest.getParams();
        String body = createJsonBody(null);
        RequestBody requestBody = RequestBody.create(mediaType, body);
        Request.Builder singleBuilder = withGetHeaders(new Request.Builder(), getRequest);
        singleBuilder.post(requestBody)
                .url(getRequest.getUrl());
        return singleBuilder;
    }
}
