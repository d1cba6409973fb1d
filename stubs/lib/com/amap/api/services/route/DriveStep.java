// Stands in for the AMap search SDK's DriveStep (the SDK's searches need AMap's web service, see
// RouteSearch), for the route overlay: one leg of a drive path, its points.
package com.amap.api.services.route;

import java.util.List;

import com.amap.api.services.core.LatLonPoint;

public class DriveStep {
    private final List<LatLonPoint> polyline;

    DriveStep(List<LatLonPoint> polyline) {
        this.polyline = polyline;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
