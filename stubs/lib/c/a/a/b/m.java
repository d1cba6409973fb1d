// Stands in for the AMap map SDK's MapView (the SDK's native GL engine cannot run here): a plain
// view that draws the a_2 map on its canvas, pans by drag and has +/- zoom buttons;
// b/c/d/e/f are onCreate/onDestroy/onPause/onResume/onSaveInstanceState.
package c.a.a.b;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.a.a.b.q.r;

public class m extends FrameLayout {
    private final a_2 map;
    private final LinearLayout zoomControls;
    private float lastX, lastY;

    public m(Context context, c_2 options) {
        super(context);
        setWillNotDraw(false);
        map = new a_2(this, options == null ? null : options.camera);
        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton("+", 1));
        zoomControls.addView(zoomButton("-", -1));
        addView(zoomControls, new LayoutParams(-2, -2, Gravity.END | Gravity.BOTTOM));
    }

    private TextView zoomButton(String text, int step) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(22);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(Color.WHITE);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        button.setOnClickListener(v -> {
            map.zoom = Math.max(3, Math.min(19, map.zoom + step));
            invalidate();
        });
        return button;
    }

    void setZoomControlsEnabled(boolean enabled) {
        zoomControls.setVisibility(enabled ? VISIBLE : GONE);
    }

    public a_2 getMap() {
        return map;
    }

    public void b(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_zoom")) {
            map.target = new r(savedInstanceState.getDouble("amap_lat"), savedInstanceState.getDouble("amap_lng"));
            map.zoom = savedInstanceState.getFloat("amap_zoom");
        }
    }

    public void c() {
        map.stopLocation();
    }

    public void d() {
        map.stopLocation();
    }

    public void e() {
        map.startLocation();
    }

    public void f(Bundle outState) {
        outState.putDouble("amap_lat", map.target.latitude);
        outState.putDouble("amap_lng", map.target.longitude);
        outState.putFloat("amap_zoom", map.zoom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            map.moveBy(event.getX() - lastX, event.getY() - lastY);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
