/*
 * Draws a fixed overlay for the ruler: a horizontal line crossing the arrow midway and one on the
 * bottom pixel row, a filled downward triangle centred at the top, and over them a gradient mask
 * that fades toward the middle. onMeasure caches the size that each draw step reads, and all steps
 * share one Paint that onDraw resets each frame.
 */
package net.rentavel.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import net.rentavel.comm.util.DisplayUtil;

/**
 * Ruler pointer view
 */
public class Pointer extends View {
    private final Paint paint = new Paint();
    private final float arrowSize = DisplayUtil.dp2px(15.0F);

    /**
     * Colour of the edge lines only; the arrow always takes the primary colour resource.
     */
    private int color = getResources().getColor(R.color.light_gray);

    private int viewWidth;
    private int viewHeight;

    public Pointer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draw edge lines
     */
    private void drawEdgeLines(Canvas canvas) {
        paint.setColor(this.color);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);

        // Top
        canvas.drawLine(0, this.arrowSize / 2, this.viewWidth, this.arrowSize / 2, this.paint);
        // Bottom
        canvas.drawLine(0, this.viewHeight - 1, this.viewWidth, this.viewHeight - 1, this.paint);
    }

    private void drawGradientMask(Canvas canvas) {
        RectF rect = new RectF(0, 0, this.viewWidth, this.viewHeight);
        int maskColor = getResources().getColor(R.color.ruler_mask);
        int transparentColor = getResources().getColor(R.color.transparent);

        // The gradient spans 0 to width/2 and MIRROR reflects it onto the right half, so with
        // stops 0 and 0.667 the mask colour is strongest at both side edges and fully transparent
        // from width/3 to 2*width/3, e.g. from 90 to 180 px in a 270 px view.
        LinearGradient shader = new LinearGradient(0,
                0,
                this.viewWidth / 2f,
                0,
                new int[]{maskColor, transparentColor},
                new float[]{0.f, 0.667f},
                Shader.TileMode.MIRROR);
        this.paint.setShader(shader);
        canvas.drawRect(rect, paint);
    }

    /**
     * Draw a triangle
     */
    private void drawArrow(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.primary));
        paint.setStyle(Paint.Style.FILL);
        float centerLineX = viewWidth / 2f;
        // Dividing by about the square root of two makes the base wider than the arrow is tall: a
        // 15 dp arrow is about 21 dp wide at the top.
        float halfBase = arrowSize / 1.414f;

        Path path = new Path();
        path.moveTo(centerLineX - halfBase, 0);
        path.lineTo(centerLineX + halfBase, 0);
        path.lineTo(centerLineX, arrowSize);
        path.close();

        canvas.drawPath(path, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clears the shader left by the previous frame's mask, so the lines and arrow are drawn in
        // plain colour.
        this.paint.reset();
        drawEdgeLines(canvas);
        drawArrow(canvas);
        // The mask is drawn last so it lies over the edge lines and fades them toward the sides.
        drawGradientMask(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
