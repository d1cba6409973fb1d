/*
 * A dialog drawn as a view inside the layout, not as a separate window: a full-size mask with side
 * padding holds an inflated dialog box, and the whole view starts hidden. showCustom swaps in the
 * caller's content view, sets the optional title and rebinds the mask and buttons each time the
 * dialog is shown. The mask and the negative button hide the dialog, while the positive button
 * only calls the listener, which has to hide it itself.
 */
package net.rentavel.comm.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.rentavel.comm.R;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.StringUtil;

@SuppressLint("ViewConstructor")
public class CustomDialog extends RelativeLayout {
    private final RelativeLayout maskLayout;
    private final View dialogBox;
    private final TextView titleView;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private final FrameLayout contentContainer;

    public CustomDialog(Context context) {
        super(context);
        maskLayout = new RelativeLayout(context);
        maskLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskLayout.setBackgroundColor(getResources().getColor(R.color.mask));
        // The 40dp side padding keeps the dialog box away from the screen edges.
        maskLayout.setPadding(DisplayUtil.dp2px(40.0F), 0, DisplayUtil.dp2px(40.0F), 0);
        addView(maskLayout);
        LayoutInflater.from(context).inflate(R.layout.dialog_view, maskLayout, true);
        dialogBox = findViewById(R.id.custom_dialog);
        titleView = findViewById(R.id.tv_dialog_title);
        contentContainer = findViewById(R.id.fl_con);
        positiveButton = findViewById(R.id.tv_dialog_positive);
        negativeButton = findViewById(R.id.tv_dialog_negative);
        setVisibility(View.GONE);
    }

    private void onMaskClick(View view) {
        hide();
    }

    private void onNegativeClick(View view) {
        hide();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Each call replaces the previous content and listeners, since every click handler is rebound
     * and the container is emptied first.
     */
    public void showCustom(String title, View contentView, OnCustomActionListener onActionListener) {
        StringUtil.setClick(dialogBox, null);
        StringUtil.setClick(maskLayout, view -> onMaskClick(view));
        if (!StringUtil.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        StringUtil.setClick(positiveButton, view -> {
            if (null != onActionListener) {
                onActionListener.onPositive();
            }
        });
        StringUtil.setClick(negativeButton, view -> onNegativeClick(view));
        // A View can have only one parent, so the container is cleared and then holds just the
        // newest contentView.
        contentContainer.removeAllViews();
        contentContainer.addView(contentView);
        setVisibility(View.VISIBLE);
    }

    public interface OnCustomActionListener {
        void onPositive();
    }
}
