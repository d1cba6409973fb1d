/*
 * Holds two lazily created shared OkHttpClient instances, one with 20 to 30 second timeouts and
 * one with 300 second timeouts. Both turn off retry on connection failure and cap their dispatcher
 * at 16 concurrent requests. Callers get the same instance on every call.
 */
package app.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class HttpClients {

    private static OkHttpClient longTimeoutClient;
    private static OkHttpClient shortTimeoutClient;

    /**
     * Lazy init under the class lock, so racing threads share one client.
     */
    public static synchronized OkHttpClient getShortTimeoutClient() {
        if (shortTimeoutClient==null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder
                    //设置读取超时时间
                    .readTimeout(30L, TimeUnit.SECONDS)
                    //设置写的超时时间
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    //设置连接超时时间
                    .connectTimeout(20L, TimeUnit.SECONDS);
            // 设置错误连接重试
            builder.retryOnConnectionFailure(false);
            shortTimeoutClient = builder.build();
            // The cap is set on the built client's dispatcher, replacing OkHttp's default of 64;
            // the per-host limit keeps its default.
            shortTimeoutClient.dispatcher().setMaxRequests(16);
        }
        return shortTimeoutClient;
    }

    /**
     * Built the same way as the short client but with 300-second read, write and connect timeouts;
     * both getters lock on the same class monitor.
     */
    public static synchronized OkHttpClient getLongTimeoutClient() {
        if (longTimeoutClient==null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder
                    //设置读取超时时间
                    .readTimeout(300L, TimeUnit.SECONDS)
                    //设置写的超时时间
                    .writeTimeout(300L, TimeUnit.SECONDS)
                    //设置连接超时时间
                    .connectTimeout(300L, TimeUnit.SECONDS);
            // 设置错误连接重试
            builder.retryOnConnectionFailure(false);
            longTimeoutClient = builder.build();
            longTimeoutClient.dispatcher().setMaxRequests(16);
        }
        return longTimeoutClient;
    }
}
