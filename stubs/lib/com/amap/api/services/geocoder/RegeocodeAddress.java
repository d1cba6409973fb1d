// Stands in for the AMap search SDK's RegeocodeAddress (the SDK's searches need AMap's web service,
// see GeocodeSearch): province, city, district and POIs ("" / empty when the Geocoder has none).
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.services.core.PoiItem;

public class RegeocodeAddress {
    String province = "";
    String city = "";
    String district = "";
    final List<PoiItem> pois = new ArrayList<>();

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
