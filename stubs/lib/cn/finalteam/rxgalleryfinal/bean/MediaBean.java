// Stands in for the gallery picker's picked-media bean (RxGalleryFinal MediaBean, not on Maven
// Central): getOriginalPath() is the file path of the picked image.
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {
    private final String originalPath;

    public MediaBean(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
