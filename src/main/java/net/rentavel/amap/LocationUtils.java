/*
 * Static helpers for AMap one-shot positioning and for great-circle distance. requestLocation
 * builds a client that asks for one fix with address data and with mock locations refused. Its
 * listener hands the result to the callback and then stops and destroys that client, so each call
 * owns one client that is used once.
 */
package net.rentavel.amap;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

/**
 * 高德定位
 */
public class LocationUtils {

    public interface LocationCallback {
        void onLocated(String province, String city, String district, double longitude, double latitude, String address);
    }

    /**
     * 获取两个点之间的距离（单位千米）
     */
    public static double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        // 纬度
        double lat1 = rad(latitude1);
        double lat2 = rad(latitude2);
        // 经度
        double lng1 = rad(longitude1);
        double lng2 = rad(longitude2);

        double a = lat1 - lat2;// 两点纬度之差
        double b = lng1 - lng2;// 经度之差

        // Haversine distance on a sphere of radius 6378.137 km, rounded to four decimals. For
        // example, from 0,0 to 0,1: a=0, b=π/180, s≈0.0174533 rad, times 6378.137 gives 111.3195
        // km.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378.137;// 地球半径
        s = Math.round(s * 10000) / 10000d; // 精确
        return s;
    }

    /**
     * 换算弧度
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 定位，并逆地址得到具体位置
     */
    public static void requestLocation(Context context, LocationCallback callback) {
        AMapLocationClient locationClient = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        option.setMockEnable(false);
        locationClient.setLocationOption(option); // 设置定位参数
        locationClient.setLocationListener(location -> {
            if (location == null) {
                // A null location still reaches the callback, with null strings and zero
                // coordinates.
                callback.onLocated(null, null, null, 0, 0, null);
            } else {
                String city = location.getCity();
                String district = location.getDistrict();
                // The address is city and district joined with no separator. A null part appears as
                // the text "null".
                callback.onLocated(location.getProvince(), city, district,
                        location.getLongitude(), location.getLatitude(), city + district);
            }
            // The client is stopped and destroyed after the callback returns, whether or not a
            // location was received.
            locationClient.stopLocation();
            locationClient.onDestroy();
        }); // 设置定位监听
        locationClient.startLocation();
    }
}
