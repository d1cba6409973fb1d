// Stands in for the AMap location SDK's AMapLocation (unnamed in the code): an android Location
// plus the address parts; L() province, z() city, E() district ("" when the Geocoder has none).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String province = "";
    String city = "";
    String district = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public String L() {
        return province;
    }

    public String z() {
        return city;
    }

    public String E() {
        return district;
    }
}
