/*
 * Streams an OkHttp response body into a file and reports progress, completion or failure through
 * abstract callbacks run on the main thread. onResponse copies the body in 2048-byte chunks and
 * posts a progress value after each chunk, then posts onComplete after the copy. OkHttp failures
 * and exceptions during the copy both end in the no-argument onFailure. Every callback goes
 * through one main-looper Handler, so they run in the order posted and onComplete follows the last
 * progress update.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class DownloadTask implements Callback {

    private String directory;
    private String fileName;
    private Handler handler;

    public DownloadTask(String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
        // Bound to the main looper, so subclass callbacks run there whatever thread calls
        // onResponse.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onResponse(Call call, Response response) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        // 储存下载文件的目录
        File dir = new File(directory);
        if (!dir.exists()) dir.mkdirs();

        try {
            is = response.body().byteStream();
            long total = response.body().contentLength();
            long sum = 0;

            File file = new File(directory, fileName);
            // An existing file is removed first. Either way, the FileOutputStream below writes
            // into a fresh, empty file.
            if (file.exists()) file.delete();
            else file.createNewFile();

            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                total = response.body().contentLength();
                fos.write(buf, 0, len);
                sum += len;
                // Example: sum 1024 with total 4096 gives 25. An unknown total (-1 or 0) reports 0.
                final int progress = total > 0 ? (int) ((double) sum / total * 100) : 0;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onProgress(progress);
                    }
                });
            }
            fos.flush();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onComplete(file, call, response);
                }
            });
        } catch (Exception e) {
            // Any failure, including a missing body or a write error, is reported once through
            // onFailure. A partly written file is left in place.
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure();
                }
            });
        } finally {
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure();
            }
        });
    }

    public abstract void onFailure();

    public abstract void onProgress(int progress);

    public abstract void onComplete(File file, Call call, Response response);
}
