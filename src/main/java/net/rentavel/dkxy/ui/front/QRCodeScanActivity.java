package net.rentavel.dkxy.ui.front;

import android.util.Log;
import android.view.View;

import b9.b_2;
import b9.c_2;
import c9.d_2;
import com.google.zxing.Result;
import w8.k_2;

import net.rentavel.comm.web.WebActivity;
import net.rentavel.dkxy.R;

/**
 * 功能 ：扫码页面
 * 描述 ：扫码后打开扫描结果链接
 */
public class QRCodeScanActivity extends b9.a_2 {
    public QRCodeScanActivity() {
    }

    /* 定义事件处理区段开始 */

    /**
     * 返回按钮点击事件
     * 点击返回按钮时调用 Activity 的返回方法。
     *
     * @param v 被点击的视图控件
     */
    private void onBackClick(View v) {
        onBackPressed();
    }

    /* 定义事件处理区段结束 */

    /* 事件处理区段，创建页面 */

    @Override
    public x8.a_2 X0() {
        b_2 config = new b_2();
        config.p(c_2.c).o(false).m(0.8f).n(0).l(0);
        return new d_2(config);
    }

    @Override
    public int b1() {
        return R.layout.activity_qrcode;
    }

    @Override
    public void d1(k_2 k) {
        super.d1(k);
        k.j(true);
    }

    @Override
    public void e1() {
        super.e1();
        // 设置返回点击监听
        View backView = findViewById(R.id.qrcode_back);
        backView.setOnClickListener(this::onBackClick);
    }

    @Override
    public void t(w8.a_2 result) {
        Z0().g(false);
        // 取得扫码结果内容
        String barcodeFormat = ((Result) result.a()).getText();

        Log.i(QRCodeScanActivity.class.getName(), "扫码结果：" + barcodeFormat);

        // 跳转页面
        WebActivity.start(this, barcodeFormat);
        finish();
    }
}
