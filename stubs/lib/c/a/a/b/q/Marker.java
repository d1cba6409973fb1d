// Stands in for the AMap map SDK's Marker (unnamed in the code): what addMarker returns.
package c.a.a.b.q;

import c.a.a.b.a_2;

public class Marker {
    private final a_2 map;
    private final w options;

    public Marker(a_2 map, w options) {
        this.map = map;
        this.options = options;
    }

    public r getPosition() {
        return options.position;
    }

    public f_2 getIcon() {
        return options.icon;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
