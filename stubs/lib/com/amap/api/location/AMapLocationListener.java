// Stands in for the AMap location SDK's AMapLocationListener (the SDK needs the vendor's location
// service, see AMapLocationClient): receives each fix, or null when none could be had.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
