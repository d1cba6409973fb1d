/*
 * Shows a full-screen dimmed overlay holding an inflated permission card with an optional title
 * and message. The constructor builds the mask, inflates the card into it and leaves the overlay
 * hidden. Each show call refreshes both texts, sets the mask's tap handler and makes the overlay
 * visible; hide sets it GONE again.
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
public class PermissionDialog extends RelativeLayout {
    private final RelativeLayout mask;
    private final View permissionView;
    private final TextView titleView;
    private final TextView messageView;

    public PermissionDialog(Context context) {
        super(context);
        mask = new RelativeLayout(context);
        mask.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mask.setBackgroundColor(getResources().getColor(R.color.mask));
        // Insets the inflated card 16dp from the sides and 40dp from the top of the mask.
        mask.setPadding(DisplayUtil.dp2px(16), DisplayUtil.dp2px(40), DisplayUtil.dp2px(16), 0);
        addView(mask);
        // attachToRoot is true, so the layout joins mask and the findViewById calls below can
        // reach its children through this view.
        LayoutInflater.from(context).inflate(R.layout.dialog_permission, mask, true);
        permissionView = findViewById(R.id.permission_dialog);
        titleView = findViewById(R.id.tv_dialog_title);
        messageView = findViewById(R.id.tv_dialog_message);
        // Starts hidden; only show makes it visible.
        setVisibility(GONE);
    }

    private void onMaskClicked(View view) {
        hide();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show(String title, String message, boolean maskClickable) {
        if (maskClickable) {
            StringUtil.setClick(permissionView, null);
        }
        // Set on every call, so one show's choice about mask taps is not carried over to the next.
        StringUtil.setClick(mask, maskClickable ? view -> onMaskClicked(view) : null);
        // An empty title hides its view, so no text left from an earlier show stays on screen; the
        // message follows the same rule.
        if (!StringUtil.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
        } else
            titleView.setVisibility(GONE);
        if (!StringUtil.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(VISIBLE);
        } else
            messageView.setVisibility(GONE);
        setVisibility(VISIBLE);
    }
}
