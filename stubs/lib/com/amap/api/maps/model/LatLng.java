// Stands in for the AMap 3D map SDK's LatLng (the SDK is served on Maven Central, but its GL engine
// cannot run here, see com.amap.api.maps.AMap).
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
