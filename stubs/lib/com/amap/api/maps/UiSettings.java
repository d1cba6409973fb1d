// Stands in for the AMap 3D map SDK's UiSettings (the SDK's GL engine cannot run here, see AMap):
// setZoomControlsEnabled shows or hides the zoom buttons.
package com.amap.api.maps;

public class UiSettings {
    private final MapView mapView;

    UiSettings(MapView mapView) {
        this.mapView = mapView;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mapView.setZoomControlsEnabled(enabled);
    }
}
