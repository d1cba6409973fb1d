// Stands in for the gallery picker's picked-media bean (RxGalleryFinal MediaBean, not on Maven
// Central): j() is the file path of the picked image.
package cn.finalteam.rxgalleryfinal.e;

public class c_2 {
    private final String originalPath;

    public c_2(String originalPath) {
        this.originalPath = originalPath;
    }

    public String j() {
        return originalPath;
    }
}
