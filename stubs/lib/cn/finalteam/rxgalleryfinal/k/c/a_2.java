// Stands in for the gallery picker's selection listener (RxGalleryFinal
// IMultiImageCheckedListener, not on Maven Central): a() on each accepted pick, b() when a pick
// goes over the maximum.
package cn.finalteam.rxgalleryfinal.k.c;

public interface a_2 {
    void a(Object media, boolean checked);

    void b(Object media, boolean checked, int maxSize);
}
