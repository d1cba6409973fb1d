/*
 * Shows a horizontally scrollable row of ticks and turns the Scroller's target x offset into the
 * selected tick value. A drag shifts that target, and a release snaps it to a whole tick, pushed
 * further by any fling velocity the GestureDetector recorded. computeScroll animates toward the
 * target, and every onDraw recomputes the value and reports value times scale to the listener.
 * setRange must run before the first draw, since initLayout sizes everything from the range on
 * that draw.
 */
package net.rentavel.ruler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Ruler view
 */
public class Ruler extends View {

    /**
     * Tick intervals across the view's width at first draw; half of it, 9, is the distance in
     * ticks from the left edge to the centre.
     */
    private final int segmentCount = 18;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint paint;

    private float unitWidth;
    private int shortTickHeight;
    private int longTickHeight;

    private int value;
    private int baseValue;
    private int minValue;
    private int maxValue;
    private int scale;

    private int height;

    private int lastTouchX;
    private float flingVelocity;

    private boolean initialized = false;

    protected ScrollListener scrollListener;

    public Ruler(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flingVelocity = velocityX;
                return false;
            }
        });
        paint = new Paint();
    }

    private void updateValue() {
        // Offset 0 puts baseValue (minValue + 9) at the centre, so with a unit of 40 px a target x
        // of 400 rounds to 10 ticks and gives minValue + 19. The final x is used, so the value
        // reflects where the scroll will settle.
        double offset = (double) scroller.getFinalX() / unitWidth;
        this.value = (int) Math.rint(offset) + this.segmentCount / 2 + this.minValue;

        if (this.value < minValue) {
            this.value = minValue;
        }

        if (this.value > maxValue) {
            this.value = maxValue;
        }

        // Runs on every draw, so the listener fires each frame even when the value is unchanged.
        if (this.scrollListener != null) {
            this.scrollListener.onValueChanged(this.value * this.scale);
        }
    }

    /**
     * Lays out the ruler and scrolls it to its initial position
     */
    private void initLayout() {
        // Fixed from the width at first draw; the view is then resized to the whole ruler, but
        // initLayout never runs again.
        this.unitWidth = getWidth() / (float) this.segmentCount;

        // Set size
        int rulerWidth = (int) (this.unitWidth * (this.maxValue - this.minValue));
        this.height = getHeight();
        this.shortTickHeight = this.height / 8;
        this.longTickHeight = this.shortTickHeight * 2;

        ViewGroup.LayoutParams params = getLayoutParams();

        if (null == params) {
            params = new ViewGroup.LayoutParams(rulerWidth, this.height);
        } else {
            params.width = rulerWidth;
            params.height = this.height;
        }

        setLayoutParams(params);

        // This value decides where the Ruler will stop by default
        final int initialOffset = (int) (-this.unitWidth * this.segmentCount / 2);

        // Paint attributes
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(this.height / 6.f);

        // Scrolling left by nine units puts content x = 0, the minValue tick, under the centre; a
        // 40 px unit gives -360. The scroller's final x is set too, because updateValue and
        // startScroll read it.
        scrollTo(initialOffset, 0);
        scroller.setFinalX(initialOffset);

        this.value = this.minValue;
        this.baseValue = this.minValue + this.segmentCount / 2;
    }

    /**
     * Draw tick and label
     */
    private void drawTicks(Canvas canvas) {
        // Draws maxValue - minValue + 1 ticks one unit apart; each even index gets a long tick and
        // the label (minValue + i) * scale, centred 20 px above it.
        for (int i = 0; i <= maxValue - minValue; i++) {
            int offset = (int) (this.unitWidth * i);

            if (i % 2 == 0) {
                // Draw long line
                canvas.drawLine(offset, this.height, offset, this.height - this.longTickHeight, this.paint);
                // Draw text
                canvas.drawText(String.valueOf((this.minValue + i) * this.scale), i * this.unitWidth, this.height - this.longTickHeight - 20, this.paint);
            } else {
                // Draw short line
                canvas.drawLine(offset, this.height, offset, this.height - this.shortTickHeight, this.paint);
            }
        }
    }

    /**
     * Start scroll event
     *
     * @param dx Delta x
     * @param dy Delta y
     */
    private void startScroll(int dx, int dy) {
        // Starts from the final x rather than the current x, so successive move deltas add up on
        // the target even while an animation runs.
        scroller.startScroll(
                scroller.getFinalX(),
                scroller.getFinalY(),
                dx, dy);
    }

    public void setRange(int minValue, int maxValue, int scale, int color) {
        // Stores the range in tick units by integer division, so scale must be nonzero;
        // setRange(0, 200, 5, c) gives ticks 0 to 40 labelled 0, 10, ..., 200.
        this.minValue = minValue / scale;
        this.maxValue = maxValue / scale;
        this.scale = scale;

        paint.setColor(color);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!initialized) {
            initLayout();
            initialized = true;
        }

        drawTicks(canvas);
        updateValue();
        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed before the switch so that on ACTION_UP any fling has already stored its velocity.
        gestureDetector.onTouchEvent(event);

        int touchX = (int) event.getX();
        int scrollX;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running animation so the touch holds the ruler; clearing the velocity
                // keeps an earlier fling from carrying over.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = touchX;
                flingVelocity = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startScroll(lastTouchX - touchX, 0);
                lastTouchX = touchX;
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (this.value < this.minValue) {
                    this.value = this.minValue;
                }

                if (this.value > this.maxValue) {
                    this.value = this.maxValue;
                }

                // Snaps to the exact x of the current tick: value minValue + 19 with baseValue
                // minValue + 9 and a 40 px unit gives 400.
                scrollX = (int) ((this.value - this.baseValue) * this.unitWidth);

                if (0 != flingVelocity) {
                    // Moves the target against the velocity by a tenth of it: velocity 2000 from x
                    // 400 gives 200, i.e. 5 ticks past baseValue, then clamps and snaps again.
                    int offset = (int) (scrollX - flingVelocity / 10);
                    this.value = this.baseValue + (int) Math.rint(offset / this.unitWidth);

                    if (this.value < this.minValue) {
                        this.value = this.minValue;
                    }

                    if (this.value > this.maxValue) {
                        this.value = this.maxValue;
                    }

                    scrollX = (int) ((this.value - this.baseValue) * this.unitWidth);
                }

                // computeScroll animates toward this target and updateValue reads it on the next
                // draw.
                scroller.setFinalX(scrollX);
                postInvalidate();
                break;
            default:
                return super.onTouchEvent(event);
        }

        return true;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onValueChanged(int value);
    }
}
