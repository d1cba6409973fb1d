/*
 * An overlay base view that hides itself by going GONE, with a protected constructor for
 * subclasses.
 */
package net.rentavel.comm.dialog;

import android.annotation.SuppressLint;
import android.widget.RelativeLayout;

@SuppressLint("ViewConstructor")
public class ServiceDialog extends RelativeLayout {

    public void hide() {
        setVisibility(GONE);
    }

    protected ServiceDialog() {
        super(null);
    }
}
