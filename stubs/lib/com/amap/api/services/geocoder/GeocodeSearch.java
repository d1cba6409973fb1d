// Stands in for com.amap.api.services.geocoder.GeocodeSearch of the AMap search SDK
// (com.amap.api:search, served on Maven Central, but its searches are answered by AMap's web
// service with the app's key, which cannot be had here): getFromLocationAsyn reverse-geocodes the
// query's point through android.location.Geocoder and hands the result to the listener on the main
// thread, AMapException.CODE_AMAP_SUCCESS on success.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        // The Geocoder lookup runs inside this main-thread post, so it blocks the UI thread while
        // it waits; the SDK instead searches on a background thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            Address found = AMapLocationClient.getAddress(context, query.point.getLatitude(), query.point.getLongitude());
            RegeocodeAddress address = new RegeocodeAddress();
            if (found != null) {
                address.province = AMapLocationClient.text(found.getAdminArea());
                address.city = AMapLocationClient.text(found.getLocality() != null ? found.getLocality() : found.getSubAdminArea());
                address.district = AMapLocationClient.text(found.getSubLocality());
                if (found.getFeatureName() != null) {
                    address.pois.add(new PoiItem("", null, found.getFeatureName(), ""));
                }
            }
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(address), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
