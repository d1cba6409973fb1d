// Stands in for the version-check dialog library's download builder (CheckVersionLib
// DownloadBuilder, not on Maven Central): executeMission() GETs the request url with OkHttp, hands
// the body to the listener on the main thread and, when it returns dialog data, shows a dialog
// whose button has the system DownloadManager fetch the apk into the download path
// (setDownloadAPKPath()); its notification shows the progress and opens the finished apk.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBuilder {
    private static OkHttpClient client;
    private final String requestUrl;
    private final RequestVersionListener listener;
    private String downloadPath;

    DownloadBuilder(String requestUrl, RequestVersionListener listener) {
        this.requestUrl = requestUrl;
        this.listener = listener;
    }

    public DownloadBuilder setDownloadAPKPath(String path) {
        downloadPath = path;
        return this;
    }

    /** The in-app downloading dialog: the code asks for none; the progress is in the download notification. */
    public DownloadBuilder setShowDownloadingDialog(boolean show) {
        return this;
    }

    public void executeMission(Context context) {
        if (client == null) {
            client = new OkHttpClient();
        }
        Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(requestUrl).build();
        } catch (Exception e) {
            main.post(() -> listener.onRequestVersionFailure(String.valueOf(e.getMessage())));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onRequestVersionFailure(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                boolean ok = response.isSuccessful();
                int code = response.code();
                response.close();
                main.post(() -> {
                    if (!ok) {
                        listener.onRequestVersionFailure("HTTP " + code);
                        return;
                    }
                    UIData data = listener.onRequestVersionSuccess(DownloadBuilder.this, body);
                    if (data != null) {
                        showDialog(context, data);
                    }
                });
            }
        });
    }

    private void showDialog(Context context, UIData data) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(data.title)
                .setMessage(data.content)
                .setNegativeButton("取消", null)
                .setPositiveButton("立即下载", (dialog, which) -> download(context, data))
                .show();
    }

    private void download(Context context, UIData data) {
        try {
            Uri uri = Uri.parse(data.downloadUrl);
            File dir = new File(downloadPath);
            dir.mkdirs();
            String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "update.apk";
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setTitle(data.title)
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationUri(Uri.fromFile(new File(dir, name)));
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        } catch (Exception e) {
            listener.onRequestVersionFailure(String.valueOf(e.getMessage()));
        }
    }
}
