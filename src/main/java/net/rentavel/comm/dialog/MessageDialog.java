/*
 * A message dialog drawn inside the view hierarchy: a padded mask holds a box with a title, a
 * message, up to two buttons and a divider, all hidden until showWithChoice. Each show call
 * decides which parts appear by which strings are empty, and rebinds the clicks. A button click
 * asks the listener and hides the dialog unless the listener returns true.
 */
package net.rentavel.comm.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.rentavel.comm.R;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.StringUtil;

@SuppressLint("ViewConstructor")
public class MessageDialog extends RelativeLayout {
    private final RelativeLayout maskLayout;
    private final View dialogBox;
    private final TextView titleView;
    private final TextView subTitleView;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private final View dividerView;

    public MessageDialog(Context context) {
        super(context);
        maskLayout = new RelativeLayout(context);
        maskLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskLayout.setBackgroundColor(getResources().getColor(R.color.mask));
        maskLayout.setPadding(DisplayUtil.dp2px(40.0F), 0, DisplayUtil.dp2px(40.0F), 0);
        addView(maskLayout);
        LayoutInflater.from(context).inflate(R.layout.dialog_message, maskLayout, true);
        dialogBox = findViewById(R.id.custom_dialog);
        titleView = findViewById(R.id.tv_dialog_title);
        subTitleView = findViewById(R.id.tv_sub_title);
        positiveButton = findViewById(R.id.tv_dialog_positive);
        negativeButton = findViewById(R.id.tv_dialog_negative);
        dividerView = findViewById(R.id.view_deliver);
        setVisibility(View.GONE);
    }

    private void onMaskClick(View view) {
        hide();
    }

    /**
     * A null listener or a false return hides the dialog; returning true keeps it open, for
     * example to validate before closing.
     */
    private void onPositiveClick(OnChoiceListener onActionListener, View view) {
        if (onActionListener == null || !onActionListener.onChoice(this, true)) {
            hide();
        }
    }

    private void onNegativeClick(OnChoiceListener onActionListener, View view) {
        if (onActionListener == null || !onActionListener.onChoice(this, false)) {
            hide();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void showWithChoice(String title, String message, String positiveText, String negativeText, boolean showCancel, OnChoiceListener onActionListener) {
        // The box's click handler is reset only when showCancel is true; otherwise whatever was
        // set before stays.
        if (showCancel) {
            StringUtil.setClick(dialogBox, null);
        }
        // With showCancel true a tap on the mask hides the dialog; with false the mask gets no
        // hiding handler.
        StringUtil.setClick(maskLayout, showCancel ? (view -> onMaskClick(view)) : null);
        if (!StringUtil.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(message)) {
            subTitleView.setText(message);
            subTitleView.setVisibility(View.VISIBLE);
        } else {
            subTitleView.setVisibility(View.GONE);
        }
        // An empty text hides its button, and the click is bound only when the button will be
        // shown.
        if (!StringUtil.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
            StringUtil.setClick(positiveButton, view -> onPositiveClick(onActionListener, view));
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
            StringUtil.setClick(negativeButton, view -> onNegativeClick(onActionListener, view));
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        // The divider shows when at least one button is visible; for example, a positive text with
        // an empty negative text keeps it.
        if (StringUtil.isEmpty(positiveText) && StringUtil.isEmpty(negativeText)) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
        setVisibility(View.VISIBLE);
    }

    public interface OnChoiceListener {
        boolean onChoice(MessageDialog dialog, boolean positive);
    }
}
