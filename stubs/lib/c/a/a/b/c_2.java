// Stands in for the AMap map SDK's AMapOptions: a() sets the starting camera.
package c.a.a.b;

import c.a.a.b.q.i_2;

public class c_2 {
    i_2 camera;

    public c_2 a(i_2 camera) {
        this.camera = camera;
        return this;
    }
}
