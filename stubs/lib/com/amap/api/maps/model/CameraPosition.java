// Stands in for the AMap 3D map SDK's CameraPosition (the SDK's GL engine cannot run here, see
// com.amap.api.maps.AMap): target and zoom (the flat map stand-in has no tilt or bearing, so those
// are not kept).
package com.amap.api.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
    }
}
