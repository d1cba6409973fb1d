// Stands in for the AMap location SDK's AMapLocation (the SDK needs the vendor's location service,
// see AMapLocationClient): an android Location plus the address parts: province, city, district
// ("" when the Geocoder has none).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String province = "";
    String city = "";
    String district = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
