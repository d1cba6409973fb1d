// Stands in for the AMap map SDK's LatLngBounds (unnamed in the code; for the route overlay's
// zoom to span).
package c.a.a.b.q;

public class LatLngBounds {
    public final r southwest;
    public final r northeast;

    public LatLngBounds(r southwest, r northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private double south = 90, west = 180, north = -90, east = -180;

        public Builder include(r point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new r(south, west), new r(north, east));
        }
    }
}
