/*
 * Each setHeight call writes the new height to the wrapped view through DisplayUtil, so an
 * animator that drives "height" resizes the view on every frame.
 */
package net.rentavel.comm.wedgit;

import android.view.View;

import net.rentavel.comm.util.DisplayUtil;

/**
 * Gives a view a "height" property, so ObjectAnimator can animate its layout height.
 */
public class ViewHeightWrapper {
    private final View view;

    public ViewHeightWrapper(View view) {
        this.view = view;
    }

    public void setHeight(int height) {
        DisplayUtil.setViewHeight(view, height);
    }
}
