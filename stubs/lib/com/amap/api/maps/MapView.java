// Stands in for com.amap.api.maps.MapView of the AMap 3D map SDK (its native GL engine cannot run
// here, see AMap): a plain view that draws the AMap map on its canvas, pans by drag and has +/-
// zoom buttons.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private final AMap map;
    private final LinearLayout zoomControls;
    private float lastX, lastY;

    public MapView(Context context, AMapOptions options) {
        super(context);
        setWillNotDraw(false);
        map = new AMap(this, options == null ? null : options.camera);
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

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_zoom")) {
            map.target = new LatLng(savedInstanceState.getDouble("amap_lat"), savedInstanceState.getDouble("amap_lng"));
            map.zoom = savedInstanceState.getFloat("amap_zoom");
        }
    }

    public void onDestroy() {
        map.stopLocation();
    }

    public void onPause() {
        map.stopLocation();
    }

    public void onResume() {
        map.startLocation();
    }

    public void onSaveInstanceState(Bundle outState) {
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
        // Only a one-finger drag is handled, and it pans the map. The AMap view also zooms on
        // pinch or double tap and can rotate and tilt, and none of that happens here.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            map.moveBy(event.getX() - lastX, event.getY() - lastY);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
