/*
 * Verification-code button with a 60-second cooldown. A Timer posts tick() to the UI thread every
 * second; tick shows the seconds left on the button and counts down, then restores the idle label
 * and parks countdown at -1. A click checks the bound phone input, if there is one, and passes the
 * number to the CodeSender, whose callback starts the countdown. bindViews or setup must run
 * before the first click, because the click path uses codeSender and codeInput.
 */
package net.rentavel.comm.biz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.rentavel.comm.R;

import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.StringUtil;

// 验证码按钮，带倒计时
public class CodeFront extends LinearLayout {

    private TextView codeButton;
    private EditText codeInput;
    private EditText phoneInput;
    private TextView phoneText;
    private String phone;
    private CodeSender codeSender;
    private View tipView;
    /**
     * Positive while cooling down; 0 means the next tick restores the idle label; below 0 means
     * idle, and ticks do nothing.
     */
    private int countdown = 0;
    private Context context;
    private Timer timer;

    public CodeFront(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);

    }

    /**
     * Example: after 60 is set, the ticks show 60s down to 1s with the button selected, then the
     * idle label with the button unselected, leaving countdown at -1.
     */
    private void tick() {
        if (countdown < 0) {
            return;
        }
        String text;
        if (countdown == 0) {
            text = "获取";
            codeButton.setSelected(false);
        } else {
            text = countdown + "s";
            codeButton.setSelected(true);
        }
        codeButton.setText(text);
        countdown--;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.wedgit_code_front, this, true);

        codeButton = findViewById(R.id.tv_code);

        StringUtil.setClick(codeButton, this::onCodeClick);

        // The timer runs every second until the view leaves its window (the screen is destroyed).
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks run on the UI thread through the view, whatever context inflated it; any
                // exception is swallowed so the timer thread keeps running.
                try {
                    CodeFront.this.post(this::tickOnUi);

                } catch (Exception e) {
                }

            }

            private void tickOnUi() {
                CodeFront.this.tick();
            }
        }, 0, 1000);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling ends the Timer thread, and nothing restarts it if the view is attached again.
        timer.cancel();
    }

    private void onCodeClick(View view) {
        requestCode();
    }

    private void startCountdown() {
        countdown = 60;
        // phoneText is only set by bindViews, so after setup alone this block is skipped.
        if (phoneText != null) {
            phoneText.setText(phone);
            tipView.setVisibility(View.VISIBLE);
        }
        codeInput.requestFocus();
    }

    private void requestCode() {

        if (countdown > 0) {
            DisplayUtil.showToast(context, "你点得太频繁了哟");
            return;
        }

        // On the setup path there is no phone input, and the phone given to setup is sent
        // unchecked.
        if (phoneInput != null) {
            phone = phoneInput.getText().toString();
            if (StringUtil.isEmpty(phone)) {
                DisplayUtil.showToast(context, "请输入手机号");
                phoneInput.requestFocus();
                return;
            }
            if (!StringUtil.isMobile(phone)) {
                DisplayUtil.showToast(context, "手机号格式有误");
                phoneInput.requestFocus();
                return;
            }
        }

        // The cooldown starts only when the sender calls back, so until then the button accepts
        // new clicks.
        codeSender.sendCode(phone, this::startCountdown);
    }

    public void bindViews(EditText phoneInput, EditText codeInput, View tipView, TextView phoneText, CodeSender codeSender) {
        this.phoneInput = phoneInput;
        this.codeInput = codeInput;
        this.tipView = tipView;
        this.phoneText = phoneText;
        this.codeSender = codeSender;

    }

    /**
     * Passing countdown true starts a full 60-second cooldown at once, as if a code had just been
     * sent.
     */
    public void setup(EditText codeInput, CodeSender codeSender, String phone, boolean countdown) {
        this.codeInput = codeInput;
        this.codeSender = codeSender;
        this.countdown = countdown ? 60 : 0;
        this.phone = phone;
    }

    public interface SendCallback {
        void onSent();
    }


    public interface CodeSender {
        void sendCode(String phone, SendCallback sendCallback);
    }

}
