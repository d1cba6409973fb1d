// Stands in for the AMap search SDK's RegeocodeQuery: the point to look up (the Geocoder takes no
// radius or coordinate type).
package c.a.a.c.f;

import c.a.a.c.d.b_2;

public class f_2 {
    final b_2 point;

    public f_2(b_2 point, float radius, String latLonType) {
        this.point = point;
    }
}
