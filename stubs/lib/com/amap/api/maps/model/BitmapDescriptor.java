// Stands in for the AMap 3D map SDK's BitmapDescriptor (the SDK's GL engine cannot run here, see
// com.amap.api.maps.AMap): the bitmap a marker or the location dot is drawn with.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
