// Stands in for com.amap.api.services.route.RouteSearch of the AMap search SDK (com.amap.api:search,
// served on Maven Central, but its routes are answered by AMap's web service with the app's key,
// which cannot be had here): calculateDriveRouteAsyn answers a drive route query with one path made
// of the straight segment from start to end, through the listener, on the main thread;
// AMapException.CODE_AMAP_SUCCESS on success.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

public class RouteSearch {
    public static final int DRIVING_SINGLE_DEFAULT = 0;

    public interface OnRouteSearchListener {
        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onBusRouteSearched(BusRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;

        /**
         * Mode, waypoints, avoid polygons and avoid road are dropped here, so they never shape the
         * answered route, unlike the SDK, whose drive query sends them with the search.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints, List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        // The route is built on the main thread, unlike the SDK, which runs the search on a
        // background thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            FromAndTo fromAndTo = query == null ? null : query.fromAndTo;
            if (fromAndTo == null || fromAndTo.from == null || fromAndTo.to == null) {
                listener.onDriveRouteSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                return;
            }
            DriveStep step = new DriveStep(Arrays.asList(fromAndTo.from, fromAndTo.to));
            DrivePath path = new DrivePath(Collections.singletonList(step));
            listener.onDriveRouteSearched(new DriveRouteResult(fromAndTo.from, fromAndTo.to, Collections.singletonList(path)), AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
