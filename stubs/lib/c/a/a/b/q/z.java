// Stands in for the AMap map SDK's MyLocationStyle: m() location type, j() interval (ms), l() icon.
package c.a.a.b.q;

public class z {
    public static final int LOCATION_TYPE_LOCATE = 1;
    public static final int LOCATION_TYPE_LOCATION_ROTATE = 4;
    private int type = LOCATION_TYPE_LOCATION_ROTATE;
    private long interval = 2000;
    private f_2 icon;

    public z m(int type) {
        this.type = type;
        return this;
    }

    public z j(long interval) {
        this.interval = interval;
        return this;
    }

    public z l(f_2 icon) {
        this.icon = icon;
        return this;
    }

    public int getMyLocationType() {
        return type;
    }

    public long getInterval() {
        return interval;
    }

    public f_2 getMyLocationIcon() {
        return icon;
    }
}
