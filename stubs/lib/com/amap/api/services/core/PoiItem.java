// Stands in for the AMap search SDK's PoiItem (the SDK's searches need AMap's web service, see
// com.amap.api.services.geocoder.GeocodeSearch): getTitle() is the title; the id, point and snippet
// are not kept.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;

    public PoiItem(String id, LatLonPoint point, String title, String snippet) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
