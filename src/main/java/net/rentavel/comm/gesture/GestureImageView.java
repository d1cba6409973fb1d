/*
 * Image view driven by its own Matrix: fitCenter resets the matrix so the drawable fits the view
 * at scale 1 whenever the image or the size changes. Pinches go through the ScaleGestureDetector,
 * which keeps scale within 1 to MAX_SCALE, and single-finger drags translate the matrix while
 * zoomed. Every change passes through applyMatrix, which recentres or clamps the translation
 * before installing the matrix. scale tracks zoom relative to the fitted size, not the matrix's
 * absolute scale.
 */
package net.rentavel.comm.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放图片：居中适配显示，双指缩放（1~4 倍），放大后可拖动
 */
@SuppressLint("AppCompatCustomView")
public class GestureImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    /**
     * The only source of the image transform; ScaleType.MATRIX in the constructor makes ImageView
     * draw with it.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * 1 means the fitted size; each clamped factor multiplies it, so it stays between 1 and
     * MAX_SCALE.
     */
    private float scale = 1f;
    private float lastX, lastY;
    /**
     * Pointer count of the previous event, or 0 right after a finger lifts; a drag moves the image
     * only when this was 1.
     */
    private int lastCount;

    public GestureImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped so the product stays in range: at scale 3 a gesture factor of 2 becomes
                // 4/3, giving 4; at scale 1 a factor of 0.5 becomes 1, so the image never shrinks
                // below its fitted size.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                // Scaled about the fingers' focus point so the content under them stays in place
                // before applyMatrix adjusts edges.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    /* 图片按比例完整显示在中间，缩放还原 */
    private void fitCenter() {
        Drawable drawable = getDrawable();
        // Skipped until the view is laid out and the drawable has a real size, since a drawable
        // such as a colour reports -1; onSizeChanged runs it again once sizes exist.
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // CENTER keeps the aspect ratio: a 2000x1000 image in a 1000x1000 view maps to 1000x500
        // shifted 250 down.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    /* 比视图小的方向居中，大的方向不露出空白 */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            // Per axis, an image that fits is centred; a larger one has any gap at an edge closed,
            // e.g. view width 1000 and mapped left 100, right 1600 gives dx -100, while left -700,
            // right 800 gives dx 200.
            float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                    : (rect.left > 0 ? -rect.left : Math.max(0, getWidth() - rect.right));
            float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                    : (rect.top > 0 ? -rect.top : Math.max(0, getHeight() - rect.bottom));
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // 双指缩放或放大后拖动时，不让 ViewPager 翻页
        if (getParent() != null) {
            // At scale 1 with one finger the parent may take the gesture, so a swipe there still
            // pages.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // Requires one pointer now and in the previous event, so the jump from a two-finger
        // position to one finger does not move the image.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && lastCount == 1 && scale > 1f) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            applyMatrix();
        }
        lastX = event.getX();
        lastY = event.getY();
        // 抬起一指后的第一次移动只记录位置，避免跳动
        lastCount = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : event.getPointerCount();
        // Consuming every event keeps the view receiving the whole gesture, including moves after
        // the down.
        return true;
    }
}
