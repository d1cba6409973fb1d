/*
 * Bottom-navigation tab: inflates an icon, a label and a notification dot, fills them from XML
 * attributes, and sets the starting selected state. setDot turns the dot on or off afterwards.
 */
package net.rentavel.comm.biz;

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

public class MainTab extends LinearLayout {

    private View dotView;

    public MainTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.wedgit_main_tab, this, true);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainTab);
        boolean selected = a.getBoolean(R.styleable.MainTab_selected, false);
        int icon = a.getResourceId(R.styleable.MainTab_icon, 0);
        String tab = a.getString(R.styleable.MainTab_tab);
        boolean dot = a.getBoolean(R.styleable.MainTab_dot, false);
        a.recycle();

        ImageView navi_img = findViewById(R.id.navi_img);
        // The default 0 fails this check, so without an icon attribute the layout's own image
        // stays.
        if (icon > 0) {
            navi_img.setImageResource(icon);

        }
        TextView navi_text = findViewById(R.id.navi_text);
        if (!StringUtil.isEmpty(tab)) {
            navi_text.setText(tab);

        }


        dotView = findViewById(R.id.dot);
        dotView.setVisibility(dot ? VISIBLE : GONE);

        // setSelected on a LinearLayout passes down to its children, so selector drawables and
        // colours in the inflated icon and label switch state too.
        setSelected(selected);

    }


    public void setDot(boolean dot) {
        // dotView is assigned in the constructor, so this can be called any time after
        // construction.
        dotView.setVisibility(dot ? VISIBLE : GONE);
    }
}
