// Stands in for the AMap search SDK's DriveRouteResult: a() start, b() target, e() paths.
package c.a.a.c.l;

import java.util.List;

import c.a.a.c.d.b_2;

public class m {
    private final b_2 startPos;
    private final b_2 targetPos;
    private final List<i_2> paths;

    m(b_2 startPos, b_2 targetPos, List<i_2> paths) {
        this.startPos = startPos;
        this.targetPos = targetPos;
        this.paths = paths;
    }

    public b_2 a() {
        return startPos;
    }

    public b_2 b() {
        return targetPos;
    }

    public List<i_2> e() {
        return paths;
    }
}
