// Stands in for com.amap.api.maps.AMap, the map controller of the AMap 3D map SDK
// (com.amap.api:3dmap, served on Maven Central, but it draws through its native GL engine
// libAMapSDK_MAP, built for Android devices only, so it cannot run under Robolectric): keeps the
// camera, markers, polylines and the location dot, and draws them as simple shapes on the map
// view's canvas. The location dot is fed by the location client stand-in. removeOverlay, draw and
// moveBy are the stand-in's own.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView view;
    private final UiSettings uiSettings;
    LatLng target;
    float zoom;
    // markers and polylines, in drawing order
    private final List<Object> overlays = new ArrayList<>();
    private MyLocationStyle style = new MyLocationStyle();
    private boolean myLocationEnabled;
    private Location myLocation;
    private OnMyLocationChangeListener myLocationListener;
    private AMapLocationClient locationClient;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    AMap(MapView view, CameraPosition camera) {
        this.view = view;
        this.uiSettings = new UiSettings(view);
        target = camera != null ? camera.target : new LatLng(39.90923, 116.397428);
        zoom = camera != null ? camera.zoom : 10;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        } else if (update.bounds != null) {
            LatLng sw = update.bounds.southwest;
            LatLng ne = update.bounds.northeast;
            target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            // the largest zoom at which the bounds fit inside the view less the padding
            double dx = Math.abs(x(ne.longitude) - x(sw.longitude));
            double dy = Math.abs(y(ne.latitude) - y(sw.latitude));
            int w = view.getWidth() - 2 * update.padding;
            int h = view.getHeight() - 2 * update.padding;
            if (w > 0 && h > 0 && (dx > 0 || dy > 0)) {
                double world = 256 * view.getResources().getDisplayMetrics().density;
                double scale = Math.min(dx > 0 ? w / (dx * world) : Double.MAX_VALUE, dy > 0 ? h / (dy * world) : Double.MAX_VALUE);
                zoom = (float) Math.max(3, Math.min(19, Math.log(scale) / Math.log(2)));
            }
        }
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom, 0, 0);
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        overlays.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        overlays.add(polyline);
        view.invalidate();
        return polyline;
    }

    public void removeOverlay(Object overlay) {
        overlays.remove(overlay);
        view.invalidate();
    }

    public List<Marker> getMapScreenMarkers() {
        // Every added marker is returned, whether or not its position lies inside the view. AMap
        // returns only the markers currently shown on screen.
        List<Marker> markers = new ArrayList<>();
        for (Object overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.style = style;
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startLocation();
        } else {
            stopLocation();
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    void startLocation() {
        if (!myLocationEnabled || locationClient != null) {
            return;
        }
        int type = style.getMyLocationType();
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(type <= MyLocationStyle.LOCATION_TYPE_LOCATE);
        option.setNeedAddress(false);
        option.setInterval(style.getInterval());
        locationClient = new AMapLocationClient(view.getContext());
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(location -> {
            if (location == null) {
                return;
            }
            myLocation = location;
            // types 1 to 4 follow the fix with the map centre; 0 and the *_NO_CENTER types do not
            if (type >= MyLocationStyle.LOCATION_TYPE_LOCATE && type <= MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE) {
                target = new LatLng(location.getLatitude(), location.getLongitude());
            }
            view.invalidate();
            if (myLocationListener != null) {
                myLocationListener.onMyLocationChange(location);
            }
        });
        locationClient.startLocation();
    }

    void stopLocation() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    void moveBy(float dx, float dy) {
        double scale = tile();
        double px = x(target.longitude) - dx / scale;
        double py = Math.max(0, Math.min(1, y(target.latitude) - dy / scale));
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py))));
        target = new LatLng(lat, px * 360 - 180);
        view.invalidate();
    }

    // Web Mercator: world x/y in 0..1, tile() is the world's size in pixels at the current zoom
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double tile() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private float screenX(LatLng point, int width) {
        return (float) ((x(point.longitude) - x(target.longitude)) * tile() + width / 2.0);
    }

    private float screenY(LatLng point, int height) {
        return (float) ((y(point.latitude) - y(target.latitude)) * tile() + height / 2.0);
    }

    void draw(Canvas canvas, int width, int height) {
        float density = view.getResources().getDisplayMetrics().density;
        // Only a flat background is painted, with no map tiles, roads or labels as the AMap view
        // has. Overlays are drawn on top of it as plain paths, circles and bitmaps.
        canvas.drawColor(0xFFF2EFE9);
        for (Object overlay : overlays) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                Path path = new Path();
                List<LatLng> points = line.getPoints();
                for (int k = 0; k < points.size(); k++) {
                    float sx = screenX(points.get(k), width);
                    float sy = screenY(points.get(k), height);
                    if (k == 0) {
                        path.moveTo(sx, sy);
                    } else {
                        path.lineTo(sx, sy);
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                canvas.drawPath(path, paint);
            } else {
                Marker marker = (Marker) overlay;
                if (marker.getPosition() != null) {
                    drawPoint(canvas, marker.getOptions().getIcon() == null ? null : marker.getOptions().getIcon().getBitmap(),
                            screenX(marker.getPosition(), width), screenY(marker.getPosition(), height), 0xFFE53935, 1f, density);
                }
            }
        }
        if (myLocationEnabled && myLocation != null) {
            LatLng here = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            Bitmap icon = style.getMyLocationIcon() == null ? null : style.getMyLocationIcon().getBitmap();
            drawPoint(canvas, icon, screenX(here, width), screenY(here, height), 0xFF1E88E5, 0.5f, density);
        }
    }

    /** Draws the icon anchored at (0.5, anchorY), or a filled circle without one. */
    private void drawPoint(Canvas canvas, Bitmap icon, float sx, float sy, int color, float anchorY, float density) {
        if (icon != null) {
            canvas.drawBitmap(icon, sx - icon.getWidth() / 2f, sy - icon.getHeight() * anchorY, null);
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(sx, sy, 8 * density, paint);
    }
}
