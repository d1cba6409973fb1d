// Stands in for the AMap search SDK's RegeocodeResult: a() is the address.
package c.a.a.c.f;

public class g_2 {
    private final e_2 address;

    g_2(e_2 address) {
        this.address = address;
    }

    public e_2 a() {
        return address;
    }
}
