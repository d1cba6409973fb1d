// Stands in for the AMap search SDK's PoiItem: a() is the title.
package c.a.a.c.d;

public class c_2 {
    private final String title;

    public c_2(String title) {
        this.title = title;
    }

    public String a() {
        return title;
    }
}
