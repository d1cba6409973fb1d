// Stands in for the AMap map SDK's PolylineOptions (unnamed in the code; for the route overlay).
package c.a.a.b.q;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    final List<r> points = new ArrayList<>();
    int color = 0xFF000000;
    float width = 10;

    public PolylineOptions addAll(Iterable<r> points) {
        for (r point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }
}
