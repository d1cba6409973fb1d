/*
 * Shows the user agreement and privacy policy notice, slides its content up from the bottom of the
 * screen, and turns the two document names in each paragraph into tappable links, built by
 * createLinkSpan, that open WebActivity. Agreeing returns RESULT_OK to the caller and closes the
 * page. Disagreeing opens the inherited privacy dialog, whose callback onDisagreeConfirm either
 * only hides the dialog or finishes the page without a result, so the caller then receives
 * RESULT_CANCELED.
 */
package net.rentavel.dkxy.ui.front;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.rentavel.comm.util.DisplayUtil;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.dialog.PrivacyDialog;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dkxy.R;

import net.rentavel.comm.bar.StatusBarUtil;

/**
 * 功能 ：隐私政策声明页面
 * 描述 ：展示隐私政策和用户协议
 */
public class PrivacyActivity extends BaseActivity {

    public PrivacyActivity() {
    }

    /**
     * 隐私政策同意按钮点击事件
     * 用户点击同意隐私政策后调用,发送结果并关闭当前 Activity。
     *
     * @param v 被点击的视图控件
     */
    private void onAgreeClick(View v) {
        // RESULT_OK must be set before finish so the starting activity receives it; this is the
        // only path that reports agreement.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 拒绝隐私政策弹窗回调处理
     *
     * @param dialog      隐私政策弹窗对象
     * @param closeDialog 是否只关闭弹窗
     * @return 始终返回 true
     */
    private boolean onDisagreeConfirm(PrivacyDialog dialog, boolean closeDialog) {
        // closeDialog chooses between letting the user reconsider on this page and leaving it;
        // leaving skips setResult, so the default cancelled result is delivered.
        if (closeDialog) {
            // 关闭弹窗
            dialog.hide();
        } else {
            // 结束当前页面
            finish();
        }
        return true;
    }

    /**
     * 隐私政策拒绝按钮点击事件
     * 显示一个隐私政策弹窗，用户可以拒绝或接受。
     *
     * @param v 被点击的视图控件
     */
    private void onDisagreeClick(View v) {
        // The dialog is given an empty first argument and calls onDisagreeConfirm with its
        // closeDialog flag.
        showPrivacyDialog("", this::onDisagreeConfirm);
    }

    /**
     * 创建可点击的超链接 SpannableString
     * 这个 SpannableString 适合在 TextView.setText(SpannableString)方法中使用。
     *
     * @param ctx   应用上下文 [ Context ] 对象，通常用来获取资源
     * @param name  超链接显示名称，会自动加上书名号
     * @param url   打开超链接 URL
     * @return      返回一个设置好超链接格式的 SpannableString
     */
    public SpannableString createLinkSpan(Context ctx, String name, String url) {
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // The title is the bare name without brackets, and the relative url is passed as
                // given.
                WebActivity.start(ctx, name, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call applies the default link color and underline; the next lines
                // override the color with app_accent_50 and drop the underline.
                super.updateDrawState(ds);
                int color = ctx.getResources().getColor(R.color.app_accent_50);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
        SpannableString link = new SpannableString("《" + name + "》");
        // The end index adds 2 for the two brackets so the whole text is clickable: "用户协议" has
        // length 4, giving a 6-character string and span 0 to 6.
        link.setSpan(span, 0, name.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return link;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        // 获取控件
        LinearLayout containView = findViewById(R.id.protocol_content_layout);
        // The existing top padding is increased, not replaced, by the status bar height so the
        // content sits below the bar; nothing changes when StatusBarUtil reports no support.
        if (StatusBarUtil.isSupported()) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            // 顶部留出状态栏高度
            containView.setPadding( containView.getPaddingLeft()
                            ,containView.getPaddingTop() + statusBarHeight
                            , containView.getPaddingRight()
                            , containView.getPaddingBottom()
            );
        }

        // 内容自下而上滑入动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(containView, "translationY",
                                                        DisplayUtil.getScreenHeight(), 0);
        // Starts one screen height below its place and moves to translationY 0 over 500 ms.
        animator.setDuration(500);
        animator.start();

        TextView ppTextView = findViewById(R.id.title_text);
        TextView uaTextView = findViewById(R.id.ua_link_text);

        SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
        messageBuilder.append("我们依据相关法律制定/更新了");
        messageBuilder.append(createLinkSpan(this, "用户协议", "common/docs?type=userAgreement"));
        messageBuilder.append("和");
        messageBuilder.append(createLinkSpan(this, "隐私政策", "common/docs?type=privacyPolicy"));
        messageBuilder.append("，我们将基于合法、正当和必要等原则，按照法律文件为您提供服务。通过法律文件，我们向您主要说明：");

        // 第一段
        ppTextView.setText(messageBuilder);
        // 设置可以点击
        ppTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Without the LinkMovementMethod set above, the ClickableSpans would be drawn but never
        // receive taps; this color shows behind a link while it is pressed.
        ppTextView.setHighlightColor(getResources().getColor(R.color.app_accent_100));

        // 第二段
        SpannableStringBuilder uaBuilder = new SpannableStringBuilder();
        uaBuilder.append("更多信息，您可以结合");
        uaBuilder.append(createLinkSpan(this, "用户协议", "common/docs?type=userAgreement"));
        uaBuilder.append("和");
        uaBuilder.append(createLinkSpan(this, "隐私政策", "common/docs?type=privacyPolicy"));
        uaBuilder.append("仔细阅读并充分理解法律文件的相关条款。如您知悉及同意，请点击“同意并继续”开始接受我们的服务。");

        uaTextView.setText(uaBuilder);
        uaTextView.setMovementMethod(LinkMovementMethod.getInstance());
        uaTextView.setHighlightColor(getResources().getColor(R.color.app_accent_100));

        // 设置点击监听
        findViewById(R.id.pp_protocol_button).setOnClickListener(this::onAgreeClick);
        findViewById(R.id.pp_disagree_button).setOnClickListener(this::onDisagreeClick);
    }
}
