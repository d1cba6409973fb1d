// Stands in for the camera scan library's CameraScan (the camera, a device): no camera here;
// onFrame() takes a camera frame (a YUV/luminance byte array or a Bitmap), hands it to the
// analyzer while analysing is on (g), beeps on a result when asked to (j) and passes the result
// to the callback.
package w8;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;

public class k_2<T> {

    public interface OnScanResultCallback<T> {
        void t(a_2<T> result);
    }

    private final Context context;
    private boolean playBeep;
    private boolean analyzeImage = true;
    private x8.a_2<T> analyzer;
    private OnScanResultCallback<T> callback;

    public k_2(Context context) {
        this.context = context;
    }

    public k_2<T> j(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public k_2<T> g(boolean analyzeImage) {
        this.analyzeImage = analyzeImage;
        return this;
    }

    public k_2<T> setAnalyzer(x8.a_2<T> analyzer) {
        this.analyzer = analyzer;
        return this;
    }

    public k_2<T> setOnScanResultCallback(OnScanResultCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /** A camera frame whose first width*height bytes are the luminance (Y) plane, as in NV21. */
    public boolean onFrame(byte[] data, int width, int height) {
        return analyze(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
    }

    public boolean onFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        return analyze(new RGBLuminanceSource(width, height, pixels));
    }

    private boolean analyze(LuminanceSource source) {
        if (!analyzeImage || analyzer == null) {
            return false;
        }
        a_2<T> result = analyzer.analyze(source);
        if (result == null) {
            return false;
        }
        if (playBeep) {
            beep();
        }
        if (callback != null) {
            callback.t(result);
        }
        return true;
    }

    private void beep() {
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            new Handler(Looper.getMainLooper()).postDelayed(tone::release, 200);
        } catch (RuntimeException e) {
            // no audio: scanning goes on without the beep
        }
    }
}
