/*
 * A consent dialog drawn inside the view hierarchy: a padded mask holds a title, a message with
 * two tappable document links, and agree and decline buttons. showPrivacy builds the title from
 * the app name, and builds the message from fixed text plus link spans from makeLinkSpan, which
 * open a WebActivity with a document path. Button clicks ask the listener, which keeps the dialog
 * open by returning true.
 */
package net.rentavel.comm.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.rentavel.comm.R;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.web.WebActivity;

@SuppressLint("ViewConstructor")
public class PrivacyDialog extends RelativeLayout {
    private final RelativeLayout maskLayout;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private final Context context;

    public PrivacyDialog(Context context) {
        super(context);
        this.context = context;
        maskLayout = new RelativeLayout(context);
        maskLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskLayout.setBackgroundColor(getResources().getColor(R.color.mask));
        // 42dp at the sides and 85dp at the top and bottom keep the dialog inset on all four
        // edges.
        maskLayout.setPadding(DisplayUtil.dp2px(42.0F), DisplayUtil.dp2px(85.0F), DisplayUtil.dp2px(42.0F), DisplayUtil.dp2px(85.0F));
        addView(maskLayout);
        LayoutInflater.from(context).inflate(R.layout.dialog_privacy, maskLayout, true);
        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvAlertDialogMessage);
        positiveButton = findViewById(R.id.tv_dialog_positive);
        negativeButton = findViewById(R.id.tv_dialog_negative);
        setVisibility(View.GONE);
    }

    /**
     * Wraps the title in two bracket characters and spans the whole result, so the span length is
     * title.length() + 2. For example, a 4-character title gives a 6-character string spanned from
     * 0 to 6.
     */
    public static SpannableString makeLinkSpan(Context context, String title, String url) {
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the page with the context given to makeLinkSpan, not with the view that
                // was tapped.
                WebActivity.start(context, title, url);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // The link text is drawn in the primary color and without the default underline.
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.primary));
                ds.setUnderlineText(false);
            }
        };
        SpannableString spanString = new SpannableString("《" + title + "》");
        spanString.setSpan(span, 0, title.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    private void onPositiveClick(OnPrivacyChoiceListener onActionListener, View view) {
        if (onActionListener == null || !onActionListener.onChoice(this, true)) {
            hide();
        }
    }

    /**
     * Declining with a null listener or a false return hides the dialog; what declining means
     * beyond that is left to the listener.
     */
    private void onNegativeClick(OnPrivacyChoiceListener onActionListener, View view) {
        if (onActionListener == null || !onActionListener.onChoice(this, false)) {
            hide();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void showPrivacy(String appName, OnPrivacyChoiceListener onActionListener) {
        // No hiding handler is bound to the mask, so a tap outside the box does not dismiss this
        // dialog.
        StringUtil.setClick(maskLayout, null);
        String title = "感谢您信任并使用" + appName + "！";
        titleView.setText(title);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("我们非常重视您的个人信息和隐私保护，为了更好的保障您的个人权益，在您使用我们的产品前，请您认真阅读");
        // The paths select the user agreement and privacy policy documents by their type
        // parameter.
        spannableStringBuilder.append(makeLinkSpan(context, "用户协议", "common/docs?type=userAgreement"));
        spannableStringBuilder.append("和");
        spannableStringBuilder.append(makeLinkSpan(context, "隐私政策", "common/docs?type=privacyPolicy"));
        spannableStringBuilder.append("的全部内容，同意并接受全部条款后开始使用我们的产品和服务。");
        messageView.setText(spannableStringBuilder);
        // LinkMovementMethod is needed for taps to reach the ClickableSpan onClick handlers; the
        // transparent highlight removes the colored flash on a pressed link.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setHighlightColor(getResources().getColor(R.color.transparent));
        StringUtil.setClick(positiveButton, view -> onPositiveClick(onActionListener, view));
        StringUtil.setClick(negativeButton, view -> onNegativeClick(onActionListener, view));
        setVisibility(View.VISIBLE);
    }

    public interface OnPrivacyChoiceListener {
        boolean onChoice(PrivacyDialog dialog, boolean agreed);
    }
}
