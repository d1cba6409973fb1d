// Stands in for the AMap search SDK's RegeocodeAddress: e() province, a() city, c() district,
// d() POIs ("" / empty when the Geocoder has none).
package c.a.a.c.f;

import java.util.ArrayList;
import java.util.List;

public class e_2 {
    String province = "";
    String city = "";
    String district = "";
    final List<c.a.a.c.d.c_2> pois = new ArrayList<>();

    public String e() {
        return province;
    }

    public String a() {
        return city;
    }

    public String c() {
        return district;
    }

    public List<c.a.a.c.d.c_2> d() {
        return pois;
    }
}
