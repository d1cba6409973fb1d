// Stands in for the AMap map SDK's MarkerOptions: v() icon, I() position.
package c.a.a.b.q;

public class w {
    f_2 icon;
    r position;

    public w v(f_2 icon) {
        this.icon = icon;
        return this;
    }

    public w I(r position) {
        this.position = position;
        return this;
    }
}
