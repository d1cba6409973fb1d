/*
 * Scans QR codes with the camera through the barcode scan base activity, which calls
 * createAnalyzer, getLayoutId, initCameraScan and initUI to set itself up. The first decoded text
 * opens in WebActivity and the scanner closes.
 */
package net.rentavel.dkxy.ui.front;

import android.util.Log;
import android.view.View;

import com.google.zxing.Result;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.CameraScan;
import com.king.camera.scan.analyze.Analyzer;
import com.king.zxing.BarcodeCameraScanActivity;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.analyze.QRCodeAnalyzer;

import net.rentavel.comm.web.WebActivity;
import net.rentavel.dkxy.R;

/**
 * 功能 ：扫码页面
 * 描述 ：扫码后打开扫描结果链接
 */
public class QRCodeScanActivity extends BarcodeCameraScanActivity {
    public QRCodeScanActivity() {
    }

    /**
     * 返回按钮点击事件
     * 点击返回按钮时调用 Activity 的返回方法。
     *
     * @param v 被点击的视图控件
     */
    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public Analyzer<Result> createAnalyzer() {
        DecodeConfig config = new DecodeConfig();
        // Only QR code hints are used and full-area scan is off, so decoding is limited to the
        // centred frame at the default ratio with no offset.
        config.setHints(DecodeFormatManager.QR_CODE_HINTS).setFullAreaScan(false).setAreaRectRatio(DecodeConfig.DEFAULT_AREA_RECT_RATIO).setAreaRectVerticalOffset(0).setAreaRectHorizontalOffset(0);
        return new QRCodeAnalyzer(config);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    public void initCameraScan(CameraScan<Result> cameraScan) {
        super.initCameraScan(cameraScan);
        // A beep plays on each successful scan.
        cameraScan.setPlayBeep(true);
    }

    @Override
    public void initUI() {
        super.initUI();
        // 设置返回点击监听
        View backView = findViewById(R.id.qrcode_back);
        backView.setOnClickListener(this::onBackClick);
    }

    @Override
    public void onScanResultCallback(AnalyzeResult<Result> result) {
        // Analysis stops first so later frames cannot call back again and open a second page
        // before finish takes effect.
        getCameraScan().setAnalyzeImage(false);
        // 取得扫码结果内容
        String content = result.getResult().getText();

        Log.i(QRCodeScanActivity.class.getName(), "扫码结果：" + content);

        // 跳转页面
        WebActivity.start(this, content);
        finish();
    }
}
