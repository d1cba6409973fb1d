/*
 * A simpler title bar than Head, with a back icon, a right text button and a title, each set from
 * XML attributes. Unlike Head, the back icon is off by default, and an empty title hides the title
 * view instead of keeping the layout's text.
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
import android.widget.TextView;

import net.rentavel.comm.R;

import net.rentavel.comm.util.StringUtil;

public class HeadFront extends LinearLayout {

    public HeadFront(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.wedgit_head_front, this, true);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeadFront);
        boolean isBack = a.getBoolean(R.styleable.HeadFront_back, false);
        String button = a.getString(R.styleable.HeadFront_button);
        String title = a.getString(R.styleable.HeadFront_title);
        a.recycle();

        ImageView left = findViewById(R.id.ibtn_left);
        // The icon is shown only when it can work: back must be true and the context must be an
        // Activity; otherwise it is made invisible.
        if (isBack && context instanceof Activity) {
            StringUtil.setClick(left, v -> onBackClicked(context, v));
            left.setVisibility(VISIBLE);
        } else {
            left.setVisibility(INVISIBLE);
        }
        // Missing button text hides the right button but keeps its space.
        TextView buttonView = findViewById(R.id.btn_right);
        if (StringUtil.isEmpty(button)) {
            buttonView.setVisibility(INVISIBLE);
        } else {
            buttonView.setText(button);
        }
        TextView titleText = findViewById(R.id.tv_title);
        if (StringUtil.isEmpty(title)) {
            titleText.setVisibility(INVISIBLE);
        } else {
            titleText.setText(title);
        }

    }

    /**
     * The cast is covered by the instanceof check made before the listener is registered.
     */
    private static void onBackClicked(Context context, View v) {
        ((Activity) context).onBackPressed();
    }
}
