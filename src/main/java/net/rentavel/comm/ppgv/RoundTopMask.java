/*
 * Masks only the top two corners of the view. It fills the mask color, then clears a region made
 * of a rounded rectangle joined with a plain rectangle over the lower half, so the bottom corners
 * stay square. The color, radius and view background are fixed at construction.
 */
package net.rentavel.comm.ppgv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.View;

/**
 * 圆角遮罩
 */
public class RoundTopMask extends View {

    private Path path;
    private RectF rect;
    private float radius;
    private int backgroundColor;

    /**仅处理上半边为圆角，下半边方角
     * @param backgroundcolor 容器背景颜色
     * @param r 圆角半径
     * @param color 遮罩颜色，非图片本身颜色
     */
    public RoundTopMask(Context context, int backgroundcolor, int r, int color) {
        super(context);
        backgroundColor = color;
        radius = r;
        path = new Path();
        rect = new RectF();
        setWillNotDraw(false);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // This color becomes the view background, which is drawn before onDraw; the mask color is
        // painted over it, and both are cleared inside the path.
        setBackgroundColor(backgroundcolor);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制遮罩颜色
        canvas.drawColor(backgroundColor);

        // 绘制上部圆角矩型，下部为直角，裁剪掉下层
        rect.set(0f, 0f, getWidth(), getHeight());

        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);

        // Example: at height 100 with radius 20, this rectangle spans y 50 to 100, so the union
        // fills the bottom corners and only the top corners keep the mask.
        rect.set(0f, getHeight() * 0.5f, getWidth(), getHeight());

        path.addRect(rect, Path.Direction.CW);

        canvas.clipPath(path);

        // 恢复图片本身
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
}
