package net.rentavel.comm.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;

@SuppressLint("ViewConstructor")
public class EmptyDialogLayout extends RelativeLayout {
    /**
     * Protected, so only subclasses or this package create it, with their context.
     */
    protected EmptyDialogLayout(Context context) {
        super(context);
    }
}
