/*
 * Settings-style row: a title with an optional subtitle on the left, a value or hint text on the
 * right, and an optional arrow, divider and switch, all set from XML attributes. setContent and
 * setTitle replace the right text and the title after inflation, looking the views up again.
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

public class Menu extends LinearLayout {
    public Menu(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.wedgit_menu, this, true);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Menu);
        String title = a.getString(R.styleable.Menu_title);
        String text = a.getString(R.styleable.Menu_text);
        String hint = a.getString(R.styleable.Menu_hint);
        boolean showArrow = a.getBoolean(R.styleable.Menu_show_arrow, true);
        boolean showLine = a.getBoolean(R.styleable.Menu_show_line, true);
        boolean showSwitch = a.getBoolean(R.styleable.Menu_show_switch, false);
        String subText = a.getString(R.styleable.Menu_subText);
        // show_line2 picks the alternate divider bottom_line2, and when true it overrides
        // show_line.
        boolean lineBold = a.getBoolean(R.styleable.Menu_show_line2, false);
        a.recycle();

        TextView titleView = findViewById(R.id.tv_left);
        if (!StringUtil.isEmpty(title)) {
            titleView.setText(title);
        }
        TextView subTextView = findViewById(R.id.tv_left_sub);
        // The subtitle is GONE unless text is given, so rows without one take no extra height.
        if (!StringUtil.isEmpty(subText)) {
            subTextView.setText(subText);
            subTextView.setVisibility(VISIBLE);
        } else {
            subTextView.setVisibility(GONE);
        }
        TextView textView = findViewById(R.id.tv_right);
        if (!StringUtil.isEmpty(hint)) {
            textView.setHint(hint);
        }
        // Text is set even when null, which clears any text from the layout and lets the hint
        // show.
        textView.setText(text);

        ImageView arrow = findViewById(R.id.iv_arrow);
        if (showArrow) {
            arrow.setVisibility(VISIBLE);
        } else {
            arrow.setVisibility(GONE);
        }

        View lineView = findViewById(R.id.bottom_line);
        View lineView2 = findViewById(R.id.bottom_line2);
        // At most one divider is visible: bottom_line2 alone when show_line2 is true, otherwise
        // bottom_line as show_line says. Example: show_line2=false and show_line=false hide both.
        if (lineBold) {
            lineView2.setVisibility(VISIBLE);
            lineView.setVisibility(GONE);
        } else {
            lineView2.setVisibility(GONE);
            if (showLine) {
                lineView.setVisibility(VISIBLE);
            } else {
                lineView.setVisibility(GONE);
            }
        }


        View switchView = findViewById(R.id.sw);
        // Hidden by default; only visibility is set here, with no listener and no checked state.
        if (showSwitch) {
            switchView.setVisibility(VISIBLE);
        } else {
            switchView.setVisibility(GONE);
        }
    }


    public void setContent(String text) {
        // Each call looks the view up again with findViewById instead of keeping a field.
        TextView textView = findViewById(R.id.tv_right);
        textView.setText(text);
    }

    public void setTitle(String text) {
        TextView titleView = findViewById(R.id.tv_left);
        titleView.setText(text);
    }

}
