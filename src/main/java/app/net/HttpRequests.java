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
import nc.a0_2;
import nc.p_2;
import nc.u_2;
import nc.w_2;
import nc.z_2;
import post.PostRequest;

import org.json.JSONObject;

public abstract class HttpRequests {

    /**
     * Created lazily on the first getClient call and then reused for every request.
     */
    private static w_2 client;

    private static z_2.a_2 withPostHeaders(z_2.a_2 builder, PostRequest body) {
        body.getHeaders();
        return builder;
    }

    private static z_2.a_2 withGetHeaders(z_2.a_2 builder, GetRequest body) {
        body.getHeaders();
        return builder;
    }

    /**
     * The params, encoded, are appended to the URL as its query; the result is logged and returned.
     */
    private static String logUrl(String url, Map params) {
        StringBuffer sb = new StringBuffer(url);
        for (Object key : params == null ? Collections.emptySet() : params.keySet()) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(String.valueOf(key)))
                    .append('=').append(Uri.encode(String.valueOf(params.get(key))));
        }
        Logger.log("url:" + sb);
        return sb.toString();
    }

    /**
     * Returns null if the TLS context cannot be created or initialised. Null managers in init
     * select the platform defaults.
     */
    private static SSLSocketFactory createTlsSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            sslSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return sslSocketFactory;
    }


    /**
     * description: 生成自定义请求
     */
    public static z_2.a_2 buildPostRequest(PostRequest postRequest) {

        // Only the URL is set on the builder, and no body is attached.
        z_2.a_2 singleBuilder = withPostHeaders(new z_2.a_2(), postRequest);
        String url = postRequest.getUrl();
        postRequest.getParams();
        singleBuilder.h(logUrl(url, null));
        return singleBuilder;
    }

    public static z_2.a_2 buildGetRequest(GetRequest getRequest) {

        z_2.a_2 singleBuilder = withGetHeaders(new z_2.a_2(), getRequest);
        String url = getRequest.getUrl();
        singleBuilder.h(logUrl(url, getRequest.getParams()));
        return singleBuilder;
    }


    public static w_2 getClient() {
        // Built only once, with the TLS factory and a 15-second value passed to b.
        if (client == null) {
            w_2.b_2 builder = new w_2.b_2();
            builder.f(createTlsSocketFactory());
            builder.b(15, TimeUnit.SECONDS);
            client = builder.a();
        }
        return client;
    }

    /**
     * description: 创建POST Body
     */
    private static p_2 createPostBody(PostRequest postRequest) {
        p_2.a_2 formBuilder = new p_2.a_2();
        postRequest.getParams();
        // Always ends in a NullPointerException.
        throw null;
    }

    /**
     * description: 创建Get Body
     */
    private static p_2 createGetBody(GetRequest getRequest) {
        p_2.a_2 formBuilder = new p_2.a_2();
        getRequest.getParams();
        // Always ends in a NullPointerException.
        throw null;
    }

    private static String createJsonBody(HeaderMap params) {
        JSONObject jsonObject = new JSONObject();
        // Always ends in a NullPointerException.
        throw null;
    }

    public static z_2.a_2 postRequest(PostRequest postRequest) {

        p_2 requestBody = createPostBody(postRequest);
        z_2.a_2 singleBuilder = withPostHeaders(new z_2.a_2(), postRequest);
        singleBuilder.f(requestBody)
                .h(postRequest.getUrl());
        return singleBuilder;
    }

    public static z_2.a_2 getRequest(GetRequest getRequest) {
        p_2 requestBody = createGetBody(getRequest);
        z_2.a_2 singleBuilder = withGetHeaders(new z_2.a_2(), getRequest);
        singleBuilder.f(requestBody)
                .h(getRequest.getUrl());
        return singleBuilder;
    }

    public static z_2.a_2 postJsonRequest(PostRequest postRequest) {

        // The body is sent with the JSON media type in UTF-8.
        u_2 mediaType = u_2.d("application/json; charset=utf-8");
        postRequest.getParams();
        String body = createJsonBody(null);
        a0_2 requestBody = a0_2.c(mediaType, body);
        z_2.a_2 singleBuilder = withPostHeaders(new z_2.a_2(), postRequest);
        singleBuilder.f(requestBody)
                .h(postRequest.getUrl());
        return singleBuilder;
    }

    public static z_2.a_2 getJsonRequest(GetRequest getRequest) {
        u_2 mediaType = u_2.d("application/json; charset=utf-8");
        getRequest.getParams();
        String body = createJsonBody(null);
        a0_2 requestBody = a0_2.c(mediaType, body);
        z_2.a_2 singleBuilder = withGetHeaders(new z_2.a_2(), getRequest);
        singleBuilder.f(requestBody)
                .h(getRequest.getUrl());
        return singleBuilder;
    }
}
