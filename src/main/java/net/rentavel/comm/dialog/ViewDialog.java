/*
 * Shows a full-screen dimmed overlay whose card holds a title, caller-supplied content and two
 * buttons. The constructor inflates the card into the mask and starts hidden. show swaps in the
 * new content, rebinds every click handler for this call and makes the overlay visible. Tapping
 * the mask or the negative button hides the overlay, while the positive button only calls the
 * listener.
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
public class ViewDialog extends RelativeLayout {
    private final RelativeLayout mask;
    private final View customDialog;
    private final TextView titleView;
    private final FrameLayout contentContainer;
    private final TextView positiveButton;
    private final TextView negativeButton;


    public ViewDialog(Context context) {
        super(context);
        mask = new RelativeLayout(context);
        mask.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mask.setBackgroundColor(getResources().getColor(R.color.mask));
        int dp40 = DisplayUtil.dp2px(40);
        // Only horizontal 40dp insets; vertical padding is zero.
        mask.setPadding(dp40, 0, dp40, 0);
        addView(mask);
        LayoutInflater.from(context).inflate(R.layout.dialog_view, mask, true);
        customDialog = findViewById(R.id.custom_dialog);
        titleView = findViewById(R.id.tv_dialog_title);
        contentContainer = findViewById(R.id.fl_con);
        positiveButton = findViewById(R.id.tv_dialog_positive);
        negativeButton = findViewById(R.id.tv_dialog_negative);
        setVisibility(GONE);
    }

    private void onMaskClicked(View view) {
        hide();
    }

    /**
     * Static and handed the listener, so each show binds its own listener. It does not hide the
     * dialog; that is left to the listener or caller, and a null listener makes the button do
     * nothing.
     */
    private static void onPositiveClicked(ViewConfirmListener viewConfirmListener, View view) {
        if (viewConfirmListener != null) {
            viewConfirmListener.onConfirm();
        }
    }

    private void onNegativeClicked(View view) {
        hide();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show(String title, View dialogView, ViewConfirmListener listener) {
        StringUtil.setClick(customDialog, null);
        // Unlike the permission overlay, a tap on the mask always dismisses this one.
        StringUtil.setClick(mask, this::onMaskClicked);
        if (!StringUtil.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }

        StringUtil.setClick(positiveButton, view -> onPositiveClicked(listener, view));
        StringUtil.setClick(negativeButton, this::onNegativeClicked);
        // Clears the previous content so views from earlier calls do not pile up. dialogView must
        // not already have a parent, or addView throws IllegalStateException.
        contentContainer.removeAllViews();
        contentContainer.addView(dialogView);
        setVisibility(VISIBLE);
    }

    /**
     * Called when the positive button is pressed.
     */
    public interface ViewConfirmListener {
        void onConfirm();
    }
}
