// Stands in for the gallery picker's image-loader choice (RxGalleryFinal ImageLoaderType, not on
// Maven Central).
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    GLIDE
}
