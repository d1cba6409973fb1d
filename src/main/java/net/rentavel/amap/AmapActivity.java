/*
 * Shows an AMap map centred on a target point read from the launching intent, puts a marker there,
 * and tracks the device position through the map's location layer. Each fix that is not exactly
 * 0,0 updates the stored current coordinates, and only then is the re-centre button shown. When
 * the intent carries a non-zero "to" drawable, a destination panel appears: a reverse geocode
 * fills its detail text, and tapping it either defers to showMapNavigation or starts an
 * asynchronous drive route search from the stored position. The MapView is built in onCreate and
 * gets the lifecycle calls forwarded below.
 */
package net.rentavel.amap;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.List;

import net.rentavel.comm.base.BaseActivity;

/**
 * 高德地图
 */
public class AmapActivity extends BaseActivity {

    /**
     * Created in onCreate; the lifecycle overrides dereference it and so rely on onCreate having
     * reached that point.
     */
    private MapView mapView;
    /**
     * Last known device position. It starts at fixed defaults, is overwritten by each valid fix in
     * onLocationChanged, and is read by centerOnCurrent and routeToDestination.
     */
    private double currentLatitude = 31.238068;
    private double currentLongitude = 121.501654;

    /**
     * 以当前位置为中心点
     */
    private void centerOnCurrent(AMap aMap, View ivLocation) {
        // The fields are read at tap time, so the camera moves to the latest fix rather than the
        // one seen when the click was bound; only the centre changes, not the zoom.
        aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLatitude, currentLongitude)));
    }

    /**
     * 位置改变
     * @param location
     */
    private void onLocationChanged(View ivLocation, AMap aMap, Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // A fix of exactly 0,0 counts as no fix: the stored coordinates keep their old values and
        // the button is left as it was.
        if (latitude == 0 && longitude == 0) {
            return;
        }
        currentLatitude = latitude;
        currentLongitude = longitude;
        // The click is bound again on every valid fix; the button, hidden in onCreate, becomes
        // visible only after the first real position arrives.
        bindClick(ivLocation, view -> centerOnCurrent(aMap, view));
        ivLocation.setVisibility(View.VISIBLE);
    }

    /**
     * 导航到目的地
     */
    private void routeToDestination(double latitude, double longitude, String name, AMap aMap, LatLonPoint endPoint, View view) {
        // When showMapNavigation returns true, no in-app route is searched.
        if (showMapNavigation(latitude, longitude, name)) {
            return;
        }
        // The start point is the stored position at tap time, which is still the default
        // coordinates if no fix has arrived yet.
        LatLonPoint startPoint = new LatLonPoint(currentLatitude, currentLongitude);
        // 路径搜索
        searchRoute(aMap, startPoint, endPoint, RouteSearch.DRIVING_SINGLE_DEFAULT);
    }

    /**
     * 路径搜索
     * @param aMap 地图控件对象
     * @param startPoint   起点坐标
     * @param endPoint 终点坐标
     * @param mode  路径搜索模式标识
     */
    private void searchRoute(AMap aMap, LatLonPoint startPoint, LatLonPoint endPoint, int mode) {
        // Each call creates a new RouteSearch and listener, so repeated taps start separate
        // searches, and each drive result clears the map before drawing.
        RouteSearch routeSearch = new RouteSearch(this);
        // Only the drive callback acts on results. The bus, walk and ride callbacks are left
        // empty; the search asks for a drive route only, mode being its drive strategy.
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

            }

            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

            }

            /**
             * 驾车
             */
            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
                // clear runs before the result code is checked, so a failed or empty search still
                // wipes the target marker from onCreate along with any earlier route.
                aMap.clear();
                // Only result code CODE_AMAP_SUCCESS draws a route, and only from the first returned
                // path. A null first path draws nothing.
                if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (driveRouteResult != null && driveRouteResult.getPaths() != null
                            && driveRouteResult.getPaths().size() > 0) {
                        DrivePath drivePath = driveRouteResult.getPaths().get(0);
                        if (drivePath == null) {
                            return;
                        }
                        RouteOverlay.DrivingRouteOverlay overlay = new RouteOverlay.DrivingRouteOverlay(AmapActivity.this, aMap, drivePath,
                                driveRouteResult.getStartPos(), driveRouteResult.getTargetPos(), null);
                        overlay.setNodeIconVisible(false);
                        overlay.setColorfulLine(true);
                        overlay.removeFromMap();
                        overlay.addToMap();
                        overlay.zoomToSpan();
                    }
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

            }
        });
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        // The result arrives later in onDriveRouteSearched; mode comes from routeToDestination as
        // DRIVING_SINGLE_DEFAULT.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, mode, null, null, ""));
    }

    /**
     * 拼接详细地址
     */
    public void loadAddress(TextView tv_detail, LatLonPoint latLonPoint) {
       // A null view ends the call early. Otherwise the text is emptied at once, so an old address
       // is not shown while the asynchronous lookup runs.
       if (tv_detail == null) {
            return;
        }
        tv_detail.setText("");
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        GeocodeSearch.OnGeocodeSearchListener listener = new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeoResult, int errorCode) {
                // A null result or a null address leaves the text empty; errorCode is not
                // consulted.
                if (regeoResult == null) {
                    return;
                }
                RegeocodeAddress regeocodeAddress = regeoResult.getRegeocodeAddress();
                if (regeocodeAddress == null) {
                    return;
                }
                // Province, city and district each get a trailing space, then the first POI title
                // is added if there is one. For example, parts P, C, D and POI T give "P C D T";
                // with no POIs the text ends in a space.
                String address = regeocodeAddress.getProvince() + " " + regeocodeAddress.getCity() +
                        " " + regeocodeAddress.getDistrict() + " ";
                List<PoiItem> pois = regeocodeAddress.getPois();
                if (pois != null && !pois.isEmpty()) {
                    address += pois.get(0).getTitle();
                }
                tv_detail.setText(address);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int errorCode) {

            }
        };
        geocoderSearch.setOnGeocodeSearchListener(listener);
        // Searches within 200 metres of the point, in the AMAP coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap);
        RelativeLayout main = findViewById(R.id.main);
        String snippet = null;
        // Intent extras override these; a missing lat or lng falls back to the current default
        // field value.
        double lat = currentLatitude;
        double lng = currentLongitude;
        BitmapDescriptor iconDescriptor = null;
        BitmapDescriptor mineDescriptor = null;
        int resTo = 0;
        Intent intent = getIntent();
        if (intent != null) {
            snippet = intent.getStringExtra("snippet");
            lat = intent.getDoubleExtra("lat", lat);
            lng = intent.getDoubleExtra("lng", lng);
            int icon = intent.getIntExtra("icon", 0);
            // Ids of 0 or below mean no custom icon, and the null descriptor is passed on as is to
            // the marker and the location style.
            if (icon > 0) {
                iconDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), icon));
            }
            int mine = intent.getIntExtra("mine", 0);
            if (mine > 0) {
                mineDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), mine));
            }
            resTo = intent.getIntExtra("to", 0);
        }
        LatLng latLng = new LatLng(lat, lng);
        AMapOptions options = new AMapOptions();
        // The camera starts on the target at zoom 15, with no tilt and no bearing.
        options.camera(new CameraPosition(latLng, 15, 0, 0));
        mapView = new MapView(this, options);
        // The MapView must get onCreate with the saved state before it is used or added.
        mapView.onCreate(savedInstanceState);
        main.addView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AMap aMap = mapView.getMap();
        View ivLocation = findViewById(R.id.ivLocation);
        // Kept hidden until onLocationChanged receives a valid fix.
        ivLocation.setVisibility(View.GONE);
        aMap.addMarker(new MarkerOptions().icon(iconDescriptor).position(latLng));
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Follows the device every 2000 ms without moving the camera to it, so the view stays on
        // the target.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationIcon(mineDescriptor);
        aMap.setMyLocationStyle(myLocationStyle); // 设置定位蓝点的Style
        aMap.getUiSettings().setZoomControlsEnabled(false); // 隐式去缩放按钮
        aMap.setMyLocationEnabled(true); // 显示定位蓝点
        aMap.setOnMyLocationChangeListener(location -> onLocationChanged(ivLocation, aMap, location)); // 监听位置信息
        // The destination panel is filled and shown only when a non-zero "to" resource was passed.
        if (resTo != 0) {
            ((TextView) findViewById(R.id.tv_address)).setText(snippet);
            ImageView iv_to = findViewById(R.id.iv_to);
            iv_to.setImageResource(resTo);
            final LatLonPoint endPoint = new LatLonPoint(lat, lng);
            // Effectively final copies, because the click lambda can only capture such locals.
            String finalSnippet = snippet;
            double finalLat = lat;
            double finalLng = lng;
            bindClick(iv_to, v -> routeToDestination(finalLat, finalLng, finalSnippet, aMap, endPoint, v));
            TextView tv_detail = findViewById(R.id.tv_detail);
            loadAddress(tv_detail, endPoint);
            findViewById(R.id.to).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded after super so the map view releases its resources with the activity.
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
