// Stands in for the AMap search SDK's LatLonPoint (c.a.a.c.d.b_2).
package c.a.a.c.d;

public class b_2 {
    private final double latitude;
    private final double longitude;

    public b_2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
