/*
 * Tests the map screen: it shows a marker for the given place with the geocoded address, and shows
 * the location button once the phone reports a position. On the route button it either draws a
 * drive route in the screen or, when map apps are installed, offers them and starts the chosen one
 * with the destination. open sets up permissions, the GPS provider and the geocoder's answer
 * before building the screen, so each test starts from the same located phone.
 */
package net.rentavel.dkxy.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import net.rentavel.amap.AmapActivity;
import net.rentavel.amap.R;
import net.rentavel.dkxy.StandInTest;

public class AmapTest extends StandInTest {
    /**
     * Target coordinates, passed in the intent and expected back on the marker and in the
     * navigation intents.
     */
    static final double LAT = 31.2397, LNG = 121.4998;

    /** The map screen with a located phone and a geocoder that knows the place. */
    static AmapActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, an enabled GPS provider and the geocoder's single address are all in place
        // before setup builds the screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address place = new Address(Locale.CHINA);
        place.setAdminArea("上海市");
        place.setLocality("上海市");
        place.setSubLocality("浦东新区");
        place.setFeatureName("上海中心大厦");
        // The shadow of the geocoder returned by AMapLocationClient.getGeocoder fixes the address
        // list it answers with.
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(place));
        Intent intent = new Intent(app, AmapActivity.class).putExtra("lat", LAT).putExtra("lng", LNG)
                .putExtra("snippet", "上海中心").putExtra("icon", R.drawable.location)
                .putExtra("mine", R.drawable.location_close).putExtra("to", R.drawable.location);
        return Robolectric.buildActivity(AmapActivity.class, intent).setup().get();
    }

    static AMap map(Activity amap) {
        // The MapView is the first child of R.id.main.
        return ((MapView) ((ViewGroup) amap.findViewById(R.id.main)).getChildAt(0)).getMap();
    }

    @Test
    public void showsMarkerLocationAddressAndRoute() {
        AmapActivity amap = open();
        TextView detail = amap.findViewById(R.id.tv_detail);
        waitFor(() -> detail.getText().length() > 0);
        // The address line joins admin area, locality, sub-locality and feature name with spaces;
        // the snippet extra shows as tv_address.
        assertEquals("上海市 上海市 浦东新区 上海中心大厦", detail.getText().toString());
        assertEquals("上海中心", ((TextView) amap.findViewById(R.id.tv_address)).getText().toString());
        List<Marker> markers = map(amap).getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(LAT, markers.get(0).getPosition().latitude, 1e-9);
        assertTrue(markers.get(0).getOptions().getIcon() != null);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        // The simulated fix is delivered on the main looper, so the looper is idled before the
        // location button is checked.
        shadowOf(amap.getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, amap.findViewById(R.id.ivLocation).getVisibility());

        // no map app: the drive route from here to the marker is drawn in the screen
        amap.findViewById(R.id.iv_to).performClick();
        // Without map apps the route is drawn here: two markers, the first at the simulated
        // position and the second at the target. The camera centres halfway, (31.2304 + 31.2397) /
        // 2 = 31.23505.
        waitFor(() -> map(amap).getMapScreenMarkers().size() == 2);
        markers = map(amap).getMapScreenMarkers();
        assertEquals(31.2304, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(LNG, markers.get(1).getPosition().longitude, 1e-9);
        assertEquals((31.2304 + LAT) / 2, map(amap).getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void navigateHandsOverToTheMapApp() {
        // Installing these two packages makes their rows show in the popup, while the ll_tencent
        // row stays GONE.
        for (String name : new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        }
        AmapActivity amap = open();
        amap.findViewById(R.id.iv_to).performClick();
        assertEquals(View.VISIBLE, amap.findViewById(R.id.popup_map).getVisibility());
        assertEquals(View.GONE, amap.findViewById(R.id.ll_tencent).getVisibility());
        amap.findViewById(R.id.ll_gaode).performClick();
        Intent nav = nextStarted(amap);
        assertEquals("com.autonavi.minimap", nav.getPackage());
        // The destination rides in the data uri as dlat, dlon and the uri-encoded snippet as
        // dname.
        assertTrue(nav.getDataString().contains("&dlat=" + LAT + "&dlon=" + LNG + "&dname=" + Uri.encode("上海中心")));

        // Baidu takes its own coordinates: latitude, then longitude, both converted
        amap.findViewById(R.id.ll_baidu).performClick();
        nav = nextStarted(amap);
        assertEquals("com.baidu.BaiduMap", nav.getPackage());
        // The regex keeps the text between "destination=latlng:" and the next "|", then splits it
        // at the comma into latitude and longitude.
        String[] latlng = nav.getData().toString().replaceAll(".*destination=latlng:([^|]*)\\|.*", "$1").split(",");
        // The expected values are LAT + 0.00564 and LNG + 0.006611, so passing the raw target
        // coordinates would fail here.
        assertEquals(31.245340, Double.parseDouble(latlng[0]), 1e-6);
        assertEquals(121.506411, Double.parseDouble(latlng[1]), 1e-6);
    }
}
