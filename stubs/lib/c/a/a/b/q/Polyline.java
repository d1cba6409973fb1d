// Stands in for the AMap map SDK's Polyline (unnamed in the code): what addPolyline returns.
package c.a.a.b.q;

import java.util.ArrayList;
import java.util.List;

import c.a.a.b.a_2;

public class Polyline {
    private final a_2 map;
    private final PolylineOptions options;

    public Polyline(a_2 map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public List<r> getPoints() {
        return new ArrayList<>(options.points);
    }

    public int getColor() {
        return options.color;
    }

    public float getWidth() {
        return options.width;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
