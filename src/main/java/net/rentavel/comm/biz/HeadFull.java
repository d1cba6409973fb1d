/*
 * Header with a back control and up to two image buttons on the right, each button shown only when
 * its drawable attribute names a resource. The back control has no attribute: it is always wired
 * to onBackPressed when the context is an Activity.
 */
package net.rentavel.comm.biz;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.rentavel.comm.R;

import net.rentavel.comm.util.StringUtil;

public class HeadFull extends LinearLayout {

    public HeadFull(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.wedgit_head_full, this, true);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeadFull);
        int rightButton = a.getResourceId(R.styleable.HeadFull_right, 0);
        int rightButton2 = a.getResourceId(R.styleable.HeadFull_right2, 0);
        a.recycle();

        View left = findViewById(R.id.ibtn_left);
        if (context instanceof Activity) {
            StringUtil.setClick(left, v -> onBackClicked(context, v));
        }

        View right = findViewById(R.id.ibtn_right);
        // The drawable goes on the inner ImageView while visibility is switched on the outer
        // button container, so GONE removes both its space and its clicks.
        if (rightButton != 0) {
            ImageView rightImg = findViewById(R.id.iv_right);
            rightImg.setImageResource(rightButton);
            right.setVisibility(VISIBLE);
        } else {
            right.setVisibility(GONE);
        }

        View right2 = findViewById(R.id.ibtn_right2);
        if (rightButton2 != 0) {
            ImageView rightImg = findViewById(R.id.iv_right2);
            rightImg.setImageResource(rightButton2);
            right2.setVisibility(VISIBLE);
        } else {
            right2.setVisibility(GONE);
        }

    }

    /**
     * Reached only through the listener set after the instanceof Activity check, so the cast
     * holds.
     */
    private static void onBackClicked(Context context, View v) {
        ((Activity) context).onBackPressed();
    }
}
