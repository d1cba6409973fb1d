// Stands in for the AMap 3D map SDK's Marker (the SDK's GL engine cannot run here, see
// com.amap.api.maps.AMap): what addMarker returns.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private final MarkerOptions options;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
