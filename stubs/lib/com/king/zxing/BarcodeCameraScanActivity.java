// Stands in for ZXingLite's BarcodeCameraScanActivity with what it takes from CameraScan's
// BaseCameraScanActivity (com.github.jenly1314:zxing-lite and camera-scan). Maven Central serves
// both aars but not their dependencies viewfinderview, logx and androidx.camera, and the camera is a
// device: shows getLayoutId()'s layout, builds the camera stand-in (CameraScan) in initUI(), sets the
// analyzer from createAnalyzer() and this activity as the result callback in initCameraScan() and
// starts the camera in the layout's previewView; getCameraScan() is the camera scan,
// onScanResultCallback() receives results.
package com.king.zxing;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.king.camera.scan.CameraScan;
import com.king.camera.scan.analyze.Analyzer;

public abstract class BarcodeCameraScanActivity extends AppCompatActivity implements CameraScan.OnScanResultCallback<Result> {
    private CameraScan<Result> cameraScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initUI();
    }

    public abstract int getLayoutId();

    public abstract Analyzer<Result> createAnalyzer();

    public void initUI() {
        cameraScan = new CameraScan<>(this);
        initCameraScan(cameraScan);
        // Uses the app's previewView id directly, where the library asks getPreviewViewId().
        ViewGroup previewView = findViewById(net.rentavel.dkxy.R.id.previewView);
        if (previewView != null) {
            // Starts without the camera-permission check and request the library makes first.
            cameraScan.startCamera(previewView);
        }
    }

    public void initCameraScan(CameraScan<Result> cameraScan) {
        cameraScan.setAnalyzer(createAnalyzer()).setOnScanResultCallback(this);
    }

    public CameraScan<Result> getCameraScan() {
        return cameraScan;
    }
}
