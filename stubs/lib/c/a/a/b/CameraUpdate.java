// Stands in for the AMap map SDK's CameraUpdate (unnamed in the code): a new centre, or bounds to
// fit with a padding.
package c.a.a.b;

import c.a.a.b.q.LatLngBounds;
import c.a.a.b.q.r;

public class CameraUpdate {
    final r target;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(r target, LatLngBounds bounds, int padding) {
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }
}
