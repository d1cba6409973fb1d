/*
 * Keeps one line of text scrolling without end. startScroll sets the marquee state, and isFocused
 * always answers true, so the marquee keeps running even when the view does not really hold focus.
 */
package net.rentavel.comm.wedgit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One-line TextView that scrolls its text horizontally without needing focus.
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Safe to call on every refresh: it only sets the marquee state again.
     */
    public void startScroll() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the scroll forever instead of stopping after a few passes.
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
