// Stands in for the AMap 3D map SDK's CameraUpdate (the SDK's GL engine cannot run here, see AMap):
// a new centre, or bounds to fit with a padding.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, LatLngBounds bounds, int padding) {
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }
}
