// Stands in for the QR scan library's BarcodeCameraScanActivity (ZXingLite/CameraScan, which need
// androidx.camera, not served by Maven Central): shows b1()'s layout, builds the camera stand-in
// (w8.k_2) in e1(), sets the analyzer from X0() and this activity as the result callback in d1()
// and starts the camera in the layout's previewView; Z0() is the camera scan, t() receives results.
package b9;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import w8.k_2;

public abstract class a_2 extends AppCompatActivity implements k_2.OnScanResultCallback<Result> {
    private k_2<Result> cameraScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b1());
        e1();
    }

    public abstract int b1();

    public abstract x8.a_2<Result> X0();

    public void e1() {
        cameraScan = new k_2<>(this);
        d1(cameraScan);
        ViewGroup previewView = findViewById(net.rentavel.dkxy.R.id.previewView);
        if (previewView != null) {
            cameraScan.startCamera(previewView);
        }
    }

    public void d1(k_2<Result> cameraScan) {
        cameraScan.setAnalyzer(X0()).setOnScanResultCallback(this);
    }

    public k_2<Result> Z0() {
        return cameraScan;
    }
}
