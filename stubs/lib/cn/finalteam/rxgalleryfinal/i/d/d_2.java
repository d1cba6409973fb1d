// Stands in for the gallery picker's multiple-pick result (RxGalleryFinal
// ImageMultipleResultEvent, not on Maven Central).
package cn.finalteam.rxgalleryfinal.i.d;

import java.util.List;

public class d_2 {
    private final List<cn.finalteam.rxgalleryfinal.e.c_2> result;

    public d_2(List<cn.finalteam.rxgalleryfinal.e.c_2> result) {
        this.result = result;
    }

    public List<cn.finalteam.rxgalleryfinal.e.c_2> a() {
        return result;
    }
}
