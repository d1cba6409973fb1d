/*
 * Inflates a fixed layout into this LinearLayout and restyles the TextView with id button from XML
 * attributes: text, background resource and text size. Each attribute is applied only when it is
 * set, so the layout's own values stay as the defaults.
 */
package net.rentavel.comm.biz;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.rentavel.comm.R;

import net.rentavel.comm.util.StringUtil;

public class ButtonFront extends LinearLayout {

    public ButtonFront(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.wedgit_button_front, this, true);
        // The attributes are copied into locals and the TypedArray is recycled before any view is
        // touched; 0 from getResourceId or getInt means the attribute is absent.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonFront);
        String text = a.getString(R.styleable.ButtonFront_text);
        int background = a.getResourceId(R.styleable.ButtonFront_background, 0);
        int textSp = a.getInt(R.styleable.ButtonFront_textSp, 0);
        a.recycle();
        TextView button = findViewById(R.id.button);
        if (!StringUtil.isEmpty(text)) {
            button.setText(text);
        }
        if (background != 0) {
            button.setBackgroundResource(background);
        }
        if (textSp != 0) {
            // The one-argument setTextSize takes sp, so textSp="16" gives 16sp.
            button.setTextSize(textSp);
        }
    }
}
