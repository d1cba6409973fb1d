// Stands in for the AMap search SDK's AMapException (the SDK's searches need AMap's web service, see
// GeocodeSearch): the result codes the search stand-ins hand to their listeners.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
}
