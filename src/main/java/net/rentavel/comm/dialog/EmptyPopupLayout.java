package net.rentavel.comm.dialog;

import android.annotation.SuppressLint;
import android.widget.RelativeLayout;

@SuppressLint("ViewConstructor")
public class EmptyPopupLayout extends RelativeLayout {
    /**
     * Protected, so only subclasses or this package create it, passing no context.
     */
    protected EmptyPopupLayout() {
        super(null);
    }
}
