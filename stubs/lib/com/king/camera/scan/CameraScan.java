// Stands in for CameraScan (com.github.jenly1314:camera-scan; Maven Central serves it but not its
// dependencies logx and androidx.camera, and the camera is a device): startCamera() shows the back
// camera's preview (android.hardware.Camera) in the preview view while its surface lives and feeds
// each NV21 preview frame to onFrame(), which hands it to the analyzer while analysing is on
// (setAnalyzeImage), beeps on a result when asked to (setPlayBeep) and passes the result to the callback.
package com.king.camera.scan;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.king.camera.scan.analyze.Analyzer;

public class CameraScan<T> {

    public interface OnScanResultCallback<T> {
        void onScanResultCallback(AnalyzeResult<T> result);
    }

    private final Context context;
    private boolean playBeep;
    private boolean analyzeImage = true;
    private Analyzer<T> analyzer;
    private OnScanResultCallback<T> callback;
    private Camera camera;

    public CameraScan(Context context) {
        this.context = context;
    }

    public CameraScan<T> setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CameraScan<T> setAnalyzeImage(boolean analyzeImage) {
        this.analyzeImage = analyzeImage;
        return this;
    }

    public CameraScan<T> setAnalyzer(Analyzer<T> analyzer) {
        this.analyzer = analyzer;
        return this;
    }

    public CameraScan<T> setOnScanResultCallback(OnScanResultCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /** Opens the camera while a SurfaceView in the preview view has its surface. */
    public void startCamera(ViewGroup previewView) {
        SurfaceView surfaceView = new SurfaceView(context);
        previewView.addView(surfaceView, new ViewGroup.LayoutParams(-1, -1));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Camera.open() gives the first back-facing camera, or null when there is
                    // none, and then nothing is shown or scanned; the library opens the back lens
                    // through CameraX instead.
                    camera = Camera.open();
                    if (camera == null) {
                        return;
                    }
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                    camera.setDisplayOrientation(portrait ? 90 : 0);
                    camera.setPreviewDisplay(holder);
                    // Preview frames come to the main thread's looper, because surfaceCreated
                    // opened the camera there, so each analyze call runs on the UI thread, unlike
                    // the library, which analyses CameraX frames on a background executor.
                    camera.setPreviewCallback((data, c) -> onFrame(data, size.width, size.height));
                    camera.startPreview();
                } catch (Exception e) {
                    Log.e("CameraScan", "camera not available", e);
                    releaseCamera();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                releaseCamera();
            }
        });
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** A camera frame whose first width*height bytes are the luminance (Y) plane, as in NV21. */
    public boolean onFrame(byte[] data, int width, int height) {
        if (!analyzeImage || analyzer == null) {
            return false;
        }
        AnalyzeResult<T> result = analyzer.analyze(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (result == null) {
            return false;
        }
        if (playBeep) {
            beep();
        }
        if (callback != null) {
            callback.onScanResultCallback(result);
        }
        return true;
    }

    private void beep() {
        try {
            // A synthesized tone stands in for the library's beep, which plays a bundled sound
            // resource; the generator is released 200 ms later, after the 150 ms tone has ended.
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            new Handler(Looper.getMainLooper()).postDelayed(tone::release, 200);
        } catch (RuntimeException e) {
            // no audio: scanning goes on without the beep
        }
    }
}
