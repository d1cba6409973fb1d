// Stands in for the AMap map SDK's CameraPosition: target and zoom (the flat map stand-in has no
// tilt or bearing, so those are not kept).
package c.a.a.b.q;

public class i_2 {
    public final r target;
    public final float zoom;

    public i_2(r target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
    }
}
