/*
 * Tab with a dot, a count badge and a selected state that swaps a background drawable and shows a
 * check view. setNum hides the dot and either shows the count, capped at "999+", or hides the
 * badge for zero or less.
 */
package net.rentavel.comm.biz;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.rentavel.comm.R;

public class MainTab2 extends LinearLayout {

    private View dot;
    private TextView numberText;
    private TextView checkView;
    private View backgroundView;

    protected MainTab2() {
        super(null);
    }


    public void setDot(boolean dot) {
        this.dot.setVisibility(dot ? VISIBLE : GONE);
    }

    public void setNum(int num) {
        dot.setVisibility(GONE);
        if (num <= 0) {
            numberText.setVisibility(GONE);
        } else {
            // For example, 5 shows "5" and 1000 shows "999+".
            String text = num > 999 ? "999+" : String.valueOf(num);
            numberText.setText(text);
            numberText.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The super call keeps the framework's selected state and its passing to children in step
        // with the custom visuals.
        super.setSelected(selected);
        if (selected) {
            backgroundView.setBackgroundResource(R.drawable.bg_main_tab);
            checkView.setVisibility(VISIBLE);
        } else {
            backgroundView.setBackground(null);
            checkView.setVisibility(GONE);
        }
    }
}
