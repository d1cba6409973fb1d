/*
 * Full-size error overlay inflated from a layout. It starts hidden, and its tab and menu masks
 * start hidden too. showWithAction binds the single button to stop the host's refresh, call the
 * listener and hide the overlay; the other methods show the extra masks.
 */
package net.rentavel.comm.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import net.rentavel.comm.R;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.util.StringUtil;

@SuppressLint("ViewConstructor")
public class ErrorDialog extends RelativeLayout {
    private final Context context;
    private final View maskMenu;
    private final View maskTab;
    private final View errorButton;

    public ErrorDialog(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.dialog_error, this, true);
        errorButton = findViewById(R.id.error_dialog_button);
        View maskMain = findViewById(R.id.mask_main);
        // The main mask gets a null click listener, set once here.
        StringUtil.setClick(maskMain, null);
        maskTab = findViewById(R.id.mask_tab);
        maskTab.setVisibility(View.GONE);
        maskMenu = findViewById(R.id.mask_menu);
        maskMenu.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    /**
     * The refresh is stopped before the listener runs, and hide comes last, so the overlay closes
     * after the listener returns.
     */
    private void onConfirmClick(OnConfirmListener onActionListener, View view) {
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).stopRefresh();
        }
        if (null != onActionListener) {
            onActionListener.onConfirmed();
        }
        hide();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void showWithAction(OnConfirmListener onActionListener) {
        StringUtil.setClick(errorButton, view -> onConfirmClick(onActionListener, view));
        setVisibility(View.VISIBLE);
    }

    public void showMenuMask() {
        maskMenu.setVisibility(View.VISIBLE);
    }

    public void setTabMaskVisible(boolean visible) {
        maskTab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface OnConfirmListener {
        void onConfirmed();
    }
}
