// Stands in for the AMap 3D map SDK's BitmapDescriptorFactory (the SDK's GL engine cannot run here,
// see com.amap.api.maps.AMap): fromBitmap.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
