// Stands in for the AMap map SDK's CameraUpdateFactory: a() is newLatLng.
package c.a.a.b;

import c.a.a.b.q.LatLngBounds;
import c.a.a.b.q.r;

public class g_2 {
    public static CameraUpdate a(r latLng) {
        return new CameraUpdate(latLng, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, bounds, padding);
    }
}
