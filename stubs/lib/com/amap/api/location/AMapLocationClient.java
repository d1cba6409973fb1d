// Stands in for com.amap.api.location.AMapLocationClient of the AMap location SDK
// (com.amap.api:location, served on Maven Central, but it locates through the vendor's location
// service: its own service in the app and AMap's location and address servers, with the app's key,
// none of which can be had here): backed by Android's LocationManager (last known fix of the
// GPS/NETWORK providers, then updates) and Geocoder for the address; results reach the listener on
// the main thread, null when no fix can be had (no provider, no permission, or none within 30 s for
// a once location).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class AMapLocationClient {
    private static final long ONCE_TIMEOUT = 30000;
    private static final Map<Context, Geocoder> GEOCODERS = new WeakHashMap<>();
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private final LocationListener updates = this::onFix;
    private final Runnable timeout = () -> {
        deliver(null);
        stopLocation();
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The Geocoder all the AMap stand-ins share (one per application, so a test can feed it). */
    public static synchronized Geocoder getGeocoder(Context context) {
        return GEOCODERS.computeIfAbsent(context.getApplicationContext(), app -> new Geocoder(app, Locale.getDefault()));
    }

    /** The first address the Geocoder has for the point, or null. */
    public static Address getAddress(Context context, double latitude, double longitude) {
        try {
            if (!Geocoder.isPresent()) {
                return null;
            }
            List<Address> addresses = getGeocoder(context).getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        handler.post(this::locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(timeout);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(updates);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        if (!started) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        Location last = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager == null || !manager.getAllProviders().contains(provider)) {
                    continue;
                }
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && accepted(known) && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
                if (manager.isProviderEnabled(provider)) {
                    providers.add(provider);
                }
            }
            if (last != null) {
                deliver(last);
                if (option.onceLocation) {
                    stopLocation();
                    return;
                }
            }
            if (!started) {
                return;
            }
            if (providers.isEmpty()) {
                if (last == null) {
                    deliver(null);
                }
                stopLocation();
                return;
            }
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
            }
            if (option.onceLocation) {
                handler.postDelayed(timeout, ONCE_TIMEOUT);
            }
        } catch (SecurityException e) {
            deliver(null);
            stopLocation();
        }
    }

    @SuppressWarnings("deprecation")
    private boolean accepted(Location location) {
        if (option.mockEnable) {
            return true;
        }
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? location.isMock() : location.isFromMockProvider());
    }

    private void onFix(Location location) {
        if (!started || !accepted(location)) {
            return;
        }
        deliver(location);
        if (option.onceLocation) {
            stopLocation();
        }
    }

    private void deliver(Location location) {
        AMapLocation result = null;
        if (location != null) {
            result = new AMapLocation(location);
            // The address comes from Android's Geocoder, which runs here on the main thread before
            // the listener is called, so a slow lookup holds up each fix. The AMap SDK gets the
            // address from AMap's own servers instead.
            Address address = option.needAddress ? getAddress(context, location.getLatitude(), location.getLongitude()) : null;
            if (address != null) {
                result.province = text(address.getAdminArea());
                result.city = text(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
                result.district = text(address.getSubLocality());
            }
        }
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }

    /** An address part, "" where the Geocoder has none (also for the geocode search stand-in). */
    public static String text(String s) {
        return s == null ? "" : s;
    }
}
