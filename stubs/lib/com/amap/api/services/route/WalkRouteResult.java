// Stands in for the AMap search SDK's WalkRouteResult (the code searches drive routes only, so none is
// ever made).
package com.amap.api.services.route;

public class WalkRouteResult {
}
