/*
 * Title bar: inflates a layout and sets up a back icon, a text button on the right, the title, and
 * optional left and right images from XML attributes. The back icon is shown by default and, when
 * the context is an Activity, calls its onBackPressed. setTitle changes the title text later.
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

public class Head extends LinearLayout {

    private TextView titleView;

    public Head(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.wedgit_head, this, true);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Head);
        boolean isBack = a.getBoolean(R.styleable.Head_back, true);
        String button = a.getString(R.styleable.Head_button);
        String title = a.getString(R.styleable.Head_title);
        int leftButton = a.getResourceId(R.styleable.Head_left, 0);
        int rightButton = a.getResourceId(R.styleable.Head_right, 0);
        a.recycle();

        ImageView left = findViewById(R.id.ibtn_left);
        // With a non-Activity context, such as a wrapped one, the icon is still shown but has no
        // click handler.
        if (isBack) {

            if (context instanceof Activity) {
                StringUtil.setClick(left, v -> onBackClicked(context, v));
            }


            left.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout, unlike the GONE used for the images
            // below.
            left.setVisibility(INVISIBLE);
        }
        TextView buttonView = findViewById(R.id.btn_right);
        // A missing or empty button attribute hides the right text button but keeps its space.
        if (StringUtil.isEmpty(button)) {
            buttonView.setVisibility(INVISIBLE);
        } else {
            buttonView.setText(button);
        }

        titleView = findViewById(R.id.tv_title);
        if (!StringUtil.isEmpty(title)) {
            titleView.setText(title);
        }

        ImageView leftImg = findViewById(R.id.iv_left);
        if (leftButton != 0) {
            leftImg.setImageResource(leftButton);
            leftImg.setVisibility(VISIBLE);
        } else {
            leftImg.setVisibility(GONE);
        }

        ImageView rightImg = findViewById(R.id.iv_right);
        if (rightButton != 0) {
            rightImg.setImageResource(rightButton);
            rightImg.setVisibility(VISIBLE);
        } else {
            rightImg.setVisibility(GONE);
        }

    }

    /**
     * Static and given the context explicitly; the cast holds because the listener is only set
     * after the instanceof check.
     */
    private static void onBackClicked(Context context, View v) {
        ((Activity) context).onBackPressed();
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

}
