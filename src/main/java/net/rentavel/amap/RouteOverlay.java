/*
 * Draws a route on an AMap map and keeps a handle to every marker and polyline it adds, so
 * removeFromMap takes away only those. addMarker and addPolyline both record positions in points,
 * and zoomToSpan fits the camera to them. DrivingRouteOverlay turns a DrivePath into one polyline
 * from start through every step's points to end, then adds step, through-point, start and end
 * markers. addToMap has to run before zoomToSpan, since points stays empty until something is
 * drawn.
 */
package net.rentavel.amap;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.util.DisplayUtil;

/**
 * 地图上的路线：起终点标记和折线，只移除自己画上去的内容
 */
public class RouteOverlay {
    protected final Context context;
    protected final AMap aMap;
    /**
     * Null when the constructor got a null LatLonPoint; addMarker then skips it and addToMap
     * leaves it off the line.
     */
    protected LatLng startPoint;
    protected LatLng endPoint;
    /**
     * Read by subclasses while drawing; changing it after addToMap does not alter what is already
     * on the map.
     */
    protected boolean nodeIconVisible = true;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    /**
     * Every drawn position, duplicates included; used only to build the camera bounds.
     */
    private final List<LatLng> points = new ArrayList<>();

    public RouteOverlay(Context context, AMap aMap, LatLonPoint start, LatLonPoint end) {
        this.context = context;
        this.aMap = aMap;
        startPoint = toLatLng(start);
        endPoint = toLatLng(end);
    }

    protected static LatLng toLatLng(LatLonPoint point) {
        return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
    }

    public void setNodeIconVisible(boolean visible) {
        nodeIconVisible = visible;
    }

    protected void addMarker(LatLng position) {
        if (position != null) {
            // A null position records neither a marker nor a bounds point.
            markers.add(aMap.addMarker(new MarkerOptions().position(position)));
            points.add(position);
        }
    }

    protected void addPolyline(List<LatLng> line, int color) {
        // Line width is 6 dp converted with the system display density.
        polylines.add(aMap.addPolyline(new PolylineOptions().addAll(line).color(color).width(DisplayUtil.dp2px(6))));
        points.addAll(line);
    }

    /**
     * Clearing the lists after removal lets the overlay be drawn again without stale handles; a
     * second call finds empty lists and does nothing.
     */
    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        markers.clear();
        polylines.clear();
        points.clear();
    }

    /**
     * 缩放地图，使整条路线可见
     */
    public void zoomToSpan() {
        // With nothing drawn there is nothing to fit, so the camera is left alone.
        if (points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // 50 is the padding in pixels kept between the route bounds and the map edges.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    /**
     * 驾车路线：按路段连成折线，途经点和路段起点可选显示
     */
    public static class DrivingRouteOverlay extends RouteOverlay {
        private final DrivePath drivePath;
        private final List<LatLonPoint> throughPoints;

        public DrivingRouteOverlay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPoints) {
            super(context, aMap, start, end);
            this.drivePath = drivePath;
            this.throughPoints = throughPoints;
        }

        /**
         * 路况分色需要路段的路况数据，路径里没有时按单色绘制
         */
        public void setColorfulLine(boolean colorful) {
        }

        /**
         * Nothing is removed first, so calling this twice puts a second copy of the route on the
         * map.
         */
        public void addToMap() {
            List<LatLng> line = new ArrayList<>();
            if (startPoint != null) {
                line.add(startPoint);
            }
            for (DriveStep step : drivePath.getSteps()) {
                List<LatLonPoint> stepPoints = step.getPolyline();
                // With nodeIconVisible, the first point of each non-empty step gets a marker
                // showing where that step begins.
                if (nodeIconVisible && stepPoints != null && !stepPoints.isEmpty()) {
                    addMarker(toLatLng(stepPoints.get(0)));
                }
                if (stepPoints != null) {
                    for (LatLonPoint point : stepPoints) {
                        // Points are appended in step order so the line follows the path; start
                        // and end wrap them even when they repeat the first or last step point.
                        line.add(toLatLng(point));
                    }
                }
            }
            if (endPoint != null) {
                line.add(endPoint);
            }
            // The whole route is drawn as one line in a single colour.
            addPolyline(line, ContextCompat.getColor(context, R.color.primary));
            if (throughPoints != null) {
                for (LatLonPoint point : throughPoints) {
                    addMarker(toLatLng(point));
                }
            }
            // Start and end markers are added after the through-point markers.
            addMarker(startPoint);
            addMarker(endPoint);
        }
    }
}
