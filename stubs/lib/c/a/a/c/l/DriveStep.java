// Stands in for the AMap search SDK's DriveStep (unnamed in the code; for the route overlay): one
// leg of a drive path, its points.
package c.a.a.c.l;

import java.util.List;

import c.a.a.c.d.b_2;

public class DriveStep {
    private final List<b_2> polyline;

    DriveStep(List<b_2> polyline) {
        this.polyline = polyline;
    }

    public List<b_2> getPolyline() {
        return polyline;
    }
}
