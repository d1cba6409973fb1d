// Stands in for the AMap map SDK's CameraPosition (target, zoom, tilt, bearing).
package c.a.a.b.q;

public class i_2 {
    public final r target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public i_2(r target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
