// Stands in for the AMap search SDK's LatLonPoint (the SDK's searches need AMap's web service, see
// com.amap.api.services.geocoder.GeocodeSearch).
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
