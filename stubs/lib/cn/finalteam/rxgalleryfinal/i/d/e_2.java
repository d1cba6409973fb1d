// Stands in for the gallery picker's single-pick result (RxGalleryFinal ImageRadioResultEvent, not
// on Maven Central).
package cn.finalteam.rxgalleryfinal.i.d;

public class e_2 {
    private final cn.finalteam.rxgalleryfinal.e.c_2 result;

    public e_2(cn.finalteam.rxgalleryfinal.e.c_2 result) {
        this.result = result;
    }

    public cn.finalteam.rxgalleryfinal.e.c_2 a() {
        return result;
    }
}
