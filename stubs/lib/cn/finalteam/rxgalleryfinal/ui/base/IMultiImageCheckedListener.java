// Stands in for the gallery picker's selection listener (RxGalleryFinal
// IMultiImageCheckedListener, not on Maven Central): selectedImg() on each accepted pick,
// selectedImgMax() when a pick goes over the maximum.
package cn.finalteam.rxgalleryfinal.ui.base;

public interface IMultiImageCheckedListener {
    void selectedImg(Object media, boolean checked);

    void selectedImgMax(Object media, boolean checked, int maxSize);
}
