// Stands in for the gallery picker's single-pick result (RxGalleryFinal ImageRadioResultEvent, not
// on Maven Central). The library's result is an ImageCropBean, a MediaBean with crop data; the
// code reads only the MediaBean part, so that is what this one holds.
package cn.finalteam.rxgalleryfinal.rxbus.event;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

public class ImageRadioResultEvent {
    private final MediaBean result;

    public ImageRadioResultEvent(MediaBean result) {
        this.result = result;
    }

    public MediaBean getResult() {
        return result;
    }
}
