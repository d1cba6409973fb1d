// Stands in for the AMap search SDK's RegeocodeResult (the SDK's searches need AMap's web service,
// see GeocodeSearch): getRegeocodeAddress() is the address.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
