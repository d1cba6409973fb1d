// Stands in for the gallery picker's listener registry (RxGalleryFinal RxGalleryListener, not on
// Maven Central): a() is the shared instance, b() sets the selection listener.
package cn.finalteam.rxgalleryfinal.k;

public class a_2 {
    private static final a_2 instance = new a_2();
    private cn.finalteam.rxgalleryfinal.k.c.a_2 multiImageCheckedListener;

    public static a_2 a() {
        return instance;
    }

    public void b(cn.finalteam.rxgalleryfinal.k.c.a_2 listener) {
        multiImageCheckedListener = listener;
    }

    public cn.finalteam.rxgalleryfinal.k.c.a_2 getMultiImageCheckedListener() {
        return multiImageCheckedListener;
    }
}
