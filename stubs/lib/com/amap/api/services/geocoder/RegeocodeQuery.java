// Stands in for the AMap search SDK's RegeocodeQuery (the SDK's searches need AMap's web service,
// see GeocodeSearch): the point to look up (the Geocoder takes no radius or coordinate type).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
