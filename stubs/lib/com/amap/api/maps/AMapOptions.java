// Stands in for the AMap 3D map SDK's AMapOptions (the SDK's GL engine cannot run here, see AMap):
// camera() sets the starting camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class AMapOptions {
    CameraPosition camera;

    public AMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }
}
