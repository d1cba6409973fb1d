/*
 * Builds URI-scheme intents that open driving routes in three map apps, and checks whether each
 * app is installed. Each navigate method writes the start and end points into a query string, pins
 * the intent to that app's package and starts it, so the install check belongs before the call.
 * Only the Baidu path runs both ends through convertCoordinate before writing them.
 */
package net.rentavel.comm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.List;

public abstract class MapNavigator {

    /**
     * 百度地图坐标转换
     *
     * @param lng 经度
     * @param lat 纬度
     * @return 返回转换后的坐标，[0]是经度，[1]是纬度
     */
    private static double[] convertCoordinate(double lng, double lat) {
        // 52.35987755982988 = 3000 * π / 180
        double z = Math.sqrt(lng * lng + lat * lat) + Math.sin(lat * 52.35987755982988) * 0.00002;
        // The tiny sine and cosine terms perturb the radius and angle by at most 2e-5 and 3e-6.
        double theta = Math.atan2(lat, lng) + Math.cos(lng * 52.35987755982988) * 0.000003;
        // The result is rebuilt from the perturbed polar radius z and angle theta, then shifted by
        // a fixed offset on each axis.
        double bd_lng = Math.cos(theta) * z + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[]{bd_lng, bd_lat};
    }

    /**
     * Scans every installed package; the break after a match never runs because the continue skips
     * it, so the loop only ends at the list end.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        List<PackageInfo> pInfos = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pInfos.size(); i++) {
            // The match is an exact, case-sensitive comparison of package names.
            if (pInfos.get(i).packageName.equals(packageName)) {
                installed = true;
                continue;
            }
            if (installed) {
                break;
            }
        }
        return installed;
    }

    public static boolean isBaiduInstalled(Context context) {
        // Each of the three checks only supplies its package name to the shared scan.
        return isPackageInstalled(context, "com.baidu.BaiduMap");
    }

    public static boolean isGaodeInstalled(Context context) {
        return isPackageInstalled(context, "com.autonavi.minimap");
    }

    public static boolean isTencentInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.map");
    }

    /**
     * A start latitude of exactly 0 means no start point, and the app then uses its own start.
     */
    public static void navigateGaode(
            Context context,
            double startLatitude,
            double startLongitude,
            String startName,
            double endLatitude,
            double endLongitude,
            String endName) {
        // The base URL already carries its first parameter, so every later parameter is appended
        // with a leading &.
        StringBuilder url = new StringBuilder("amapuri://route/plan?sourceApplication=sampleapp");
        // Names are URL-encoded, so & or # in a name cannot split the query.
        if (startLatitude != 0d) {
            url
                    .append("&sname=").append(Uri.encode(startName))
                    .append("&slat=").append(startLatitude)
                    .append("&slon=").append(startLongitude);
        }
        // The destination is always written, even when the start point is skipped.
        url
                .append("&dlat=").append(endLatitude)
                .append("&dlon=").append(endLongitude)
                .append("&dname=").append(Uri.encode(endName))
                .append("&dev=0")
                .append("&t=0");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.autonavi.minimap");
        intent.setData(Uri.parse(url.toString()));
        context.startActivity(intent);
    }

    public static void navigateTencent(
            Context context,
            double startLatitude,
            double startLongitude,
            String startName,
            double endLatitude,
            double endLongitude,
            String endName) {
        // The base URL already sets driving mode and the route policy, so only the points are
        // added below.
        StringBuilder url = new StringBuilder("qqmap://map/routeplan?type=drive&policy=0&referer=samplevendor");
        // As with Amap, a latitude of 0 omits the start point. The coordinates are written as
        // "lat,lng".
        if (startLatitude != 0d) {
            url
                    .append("&from=").append(Uri.encode(startName))
                    .append("&fromcoord=").append(startLatitude).append(",").append(startLongitude);
        }
        url
                .append("&to=").append(Uri.encode(endName))
                .append("&tocoord=").append(endLatitude).append(",").append(endLongitude);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.tencent.map");
        intent.setData(Uri.parse(url.toString()));
        context.startActivity(intent);
    }

    public static void navigateBaidu(
            Context context,
            double startLatitude,
            double startLongitude,
            String startName,
            double endLatitude,
            double endLongitude,
            String endName) {
        // convertCoordinate takes longitude first and returns [lng, lat], so index 0 goes back
        // into endLongitude. Reassigning the parameters makes the URL below use the converted
        // values.
        double[] endCoordinates = convertCoordinate(endLongitude, endLatitude);
        endLongitude = endCoordinates[0];
        endLatitude = endCoordinates[1];
        // The base ends with &, so origin follows directly, and destination adds its own leading
        // &.
        StringBuilder url = new StringBuilder("baidumap://map/direction?mode=driving&");
        // A 0 latitude skips origin, leaving "mode=driving&&destination" in the URL.
        if (startLatitude != 0d) {
            // The start is converted only when it is written, because a skipped origin needs no
            // coordinates.
            double[] startCoordinates = convertCoordinate(startLongitude, startLatitude);
            startLongitude = startCoordinates[0];
            startLatitude = startCoordinates[1];
            // The point follows latlng: as "lat,lng", and the name follows |. Only the name is
            // URL-encoded.
            url
                    .append("origin=latlng:").append(startLatitude).append(",").append(startLongitude)
                    .append("|name:").append(Uri.encode(startName));
        }
        url
                .append("&destination=latlng:").append(endLatitude).append(",").append(endLongitude)
                .append("|name:").append(Uri.encode(endName));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.baidu.BaiduMap");
        intent.setData(Uri.parse(url.toString()));
        // Like the other open methods, this throws ActivityNotFoundException if the package is not
        // installed, so callers should check isBaiduInstalled first.
        context.startActivity(intent);
    }
}
