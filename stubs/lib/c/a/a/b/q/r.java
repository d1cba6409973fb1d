// Stands in for the AMap map SDK's LatLng (c.a.a.b.q.r; the SDK is not on Maven Central in a form
// that runs here).
package c.a.a.b.q;

public class r {
    public final double latitude;
    public final double longitude;

    public r(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
