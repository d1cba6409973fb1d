// Stands in for the gallery picker's result subscriber (RxGalleryFinal RxBusResultDisposable, not
// on Maven Central): onEvent() receives the result event.
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

public abstract class RxBusResultDisposable<T> {

    protected abstract void onEvent(T event) throws Exception;

    public final void onNext(T event) {
        try {
            onEvent(event);
        } catch (Exception e) {
            Log.e("RxGalleryFinal", "result handling failed", e);
        }
    }
}
