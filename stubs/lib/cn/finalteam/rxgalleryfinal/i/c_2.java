// Stands in for the gallery picker's result subscriber (RxGalleryFinal RxBusResultDisposable, not
// on Maven Central): f() receives the result event.
package cn.finalteam.rxgalleryfinal.i;

import android.util.Log;

public abstract class c_2<T> {

    protected abstract void f(T event) throws Exception;

    public final void onNext(T event) {
        try {
            f(event);
        } catch (Exception e) {
            Log.e("RxGalleryFinal", "result handling failed", e);
        }
    }
}
