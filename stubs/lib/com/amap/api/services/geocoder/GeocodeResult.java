// Stands in for the AMap search SDK's GeocodeResult (forward geocoding; the code asks only for
// reverse geocoding, so none is ever made).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
