// Stands in for the AMap location SDK's AMapLocationListener (unnamed in the code): receives each
// fix, or null when none could be had.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
