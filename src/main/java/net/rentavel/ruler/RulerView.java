/*
 * Inflates a layout holding a Ruler and a Pointer and forwards each value the ruler reports to an
 * optional TextView, to the stored result and to an optional listener. setup must be called before
 * setColor, since only setup looks up the two child views.
 */
package net.rentavel.ruler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Main ruler view
 */
public class RulerView extends RelativeLayout {
    private Ruler ruler;
    private Pointer pointer;
    private int result;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ruler, this, true);
    }

    /**
     * 更新数值显示
     *
     * @param txtVal 显示控件
     * @param listener 回调
     * @param value 数值
     */
    private void updateResult(TextView txtVal, ResultListener listener, int value) {
        // The text view and listener may each be null; the result is stored either way, so
        // getResult returns 0 until the ruler first draws.
        if (null != txtVal) {
            txtVal.setText(String.valueOf(value));
        }

        this.result = value;

        if (null != listener) {
            listener.onResult(value);
        }
    }

    public void setup(int minValue, int maxValue, int scale, int color, TextView txtVal, final ResultListener listener) {
        ruler = findViewById(R.id.ruler_scale);
        ruler.setRange(minValue, maxValue, scale, color);
        // The ruler reports on each draw, already multiplied by scale, so this runs every frame.
        ruler.setOnScrollListener(value -> updateResult(txtVal, listener, value));

        pointer = findViewById(R.id.pointer);
        pointer.setColor(color);
    }

    public int getResult() {
        return result;
    }

    public void setColor(int color) {
        ruler.setColor(color);
        pointer.setColor(color);
    }

    public interface ResultListener {
        void onResult(int result);
    }
}
