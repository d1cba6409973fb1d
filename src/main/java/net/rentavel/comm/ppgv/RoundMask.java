/*
 * Paints a solid color over everything except a rounded rectangle filling the view, so the content
 * beneath appears to have rounded corners in that color. The color and radius come from XML
 * attributes at construction, and update can change them later. Each onDraw rebuilds the path from
 * the current size, so a size change needs no extra call. The software layer makes the final CLEAR
 * step erase only this view's own pixels.
 */
package net.rentavel.comm.ppgv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.rentavel.comm.R;

/**
 * 圆角遮罩
 */
public class RoundMask extends View {

    private Path path;
    private RectF rect;
    private float radius;
    private int backgroundColor;

    public RoundMask(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }


    /**
     * 初始化view
     */
    private void initView() {
        setWillNotDraw(false);

        if (backgroundColor == 0) {
            backgroundColor = getResources().getColor(R.color.white);
        }
        path = new Path();
        rect = new RectF();

        // 使用软件绘制层
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }


    /**
     * 获取属性值
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundMask);

        // 默认颜色为白色，如果与上层容器颜色不一样，会导致四个角色有异色
        backgroundColor = array.getColor(R.styleable.RoundMask_bg, 0);

        radius = array.getDimension(R.styleable.RoundMask_radius, 0.0f);

        array.recycle();

        // Runs after both attributes are read, because initView replaces a zero color (attribute
        // absent, or set to fully transparent 0) with the white resource.
        initView();
    }

    /**
     * 刷新数据
     *
     * @param backgroundcolor 遮罩层颜色
     * @param r               四角半径
     */
    public void update(int backgroundcolor, int r) {
        // backgroundcolor is a color resource id, resolved through getColor; 0 keeps the current
        // color, and r of 0 or below keeps the current radius.
        if (backgroundcolor != 0)
            backgroundColor = getResources().getColor(backgroundcolor);

        if (r > 0)
            radius = r;

        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制上层容器颜色
        canvas.drawColor(backgroundColor);

        // 自定义区域，剪切四个圆角范围外的图形
        rect.set(0f, 0f, getWidth(), getHeight());

        path.reset();
        // Example: at 200x100 with radius 20, the clip covers everything except the area outside
        // the arc in each 20x20 corner square, where the color stays.
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);

        canvas.clipPath(path);

        // 先绘制上层覆盖下层，然后裁剪掉四个圆角
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// xfermode
    }
}
