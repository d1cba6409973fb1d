/*
 * Sends HTTP requests on the shared long-timeout client from HttpClients: multipart uploads whose
 * body reports write progress, and plain GET downloads returned as bytes. postMultipart collects
 * string fields and file parts into one form, wraps the built form in ProgressBody and enqueues it
 * with the caller's Callback, so results arrive on OkHttp's own threads. downloadBytes instead
 * posts its single result to the main looper. ProgressBody hands content type and length through
 * to the wrapped body and counts bytes as they pass through a forwarding sink.
 */
package net;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import app.util.HttpClients;
import net.rentavel.comm.util.StringUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 文件上传（带进度）与下载
 */
public abstract class HttpUtils {

    /**
     * Called from the thread that writes the request body, not the main thread; onLength comes
     * once before any onProgress.
     */
    public interface ProgressListener {
        void onProgress(long length, long written);

        void onLength(long length);
    }

    public interface BytesCallback {
        void onBytes(byte[] bytes);
    }

    /**
     * multipart 表单：字符串参数 + 每个文件路径一个文件部分；进度先报总长，再报已写入
     */
    public static void postMultipart(String url, Map strings, Map<String, List<String>> files, String token,
                                     ProgressListener listener, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (strings != null) {
            for (Object key : strings.keySet()) {
                // String.valueOf turns any key or value into text, so a null value is sent as the
                // text "null".
                builder.addFormDataPart(String.valueOf(key), String.valueOf(strings.get(key)));
            }
        }
        if (files != null) {
            for (Map.Entry<String, List<String>> entry : files.entrySet()) {
                // Each path becomes its own part under the same field name, so a list of three
                // paths sends three parts named by entry.getKey(), each with the last path segment
                // as filename; the file is only read when the body is written.
                for (String path : entry.getValue()) {
                    File file = new File(path);
                    builder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(file, MediaType.parse("application/octet-stream")));
                }
            }
        }
        // Wrapping the built form means the reported length is the whole encoded body, boundaries
        // and headers included.
        RequestBody body = new ProgressBody(builder.build(), listener);
        Request.Builder request = new Request.Builder().url(url).post(body);
        // The token header is added only when StringUtil.isEmpty says the token has content.
        if (!StringUtil.isEmpty(token)) {
            request.header("token", token);
        }
        // enqueue returns at once; callback methods run on an OkHttp worker thread, so UI work
        // needs its own switch to the main thread.
        HttpClients.getLongTimeoutClient().newCall(request.build()).enqueue(callback);
    }

    /**
     * 下载为字节，主线程回调；失败为 null
     */
    public static void downloadBytes(String url, BytesCallback callback) {
        // Bound to the main looper, so both outcomes reach callback on the main thread whatever
        // thread called downloadBytes.
        Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).build();
        HttpClients.getLongTimeoutClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure and an unusable response both end in onBytes(null), so the
                // caller cannot tell them apart.
                handler.post(() -> callback.onBytes(null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                byte[] bytes = null;
                try {
                    // A non-2xx status such as 404 leaves bytes null; a successful body is read
                    // fully into memory, and a read error is swallowed and also gives null.
                    if (response.isSuccessful() && response.body() != null) {
                        bytes = response.body().bytes();
                    }
                } catch (IOException ignored) {
                }
                // Copied into a final local so the lambda can capture it.
                final byte[] result = bytes;
                handler.post(() -> callback.onBytes(result));
            }
        });
    }

    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        /**
         * May be null; writeTo checks before every call, so progress reporting is optional.
         */
        private final ProgressListener listener;

        ProgressBody(RequestBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once so every onProgress call carries the same total; OkHttp reports -1 when
            // the length is unknown.
            final long length = contentLength();
            if (listener != null) {
                listener.onLength(length);
            }
            // Counting sits under Okio.buffer, so written grows as buffered chunks reach the real
            // sink rather than byte by byte.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Counted only after super.write returns, so written never exceeds what
                    // reached sink; a failing write throws before the count.
                    super.write(source, byteCount);
                    written += byteCount;
                    if (listener != null) {
                        listener.onProgress(length, written);
                    }
                }
            });
            body.writeTo(counting);
            // Without this flush, bytes still held in counting's buffer never reach sink and the
            // last onProgress, where written equals length, is never reported.
            counting.flush();
        }
    }
}
