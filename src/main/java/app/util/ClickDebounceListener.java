package app.util;

import android.view.View;

import io.reactivex.Emitter;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class ClickDebounceListener implements ObservableOnSubscribe<View> {
    private ObservableEmitter<View> observer;

    /**
     * Replaces any click listener already on the view.
     */
    public ClickDebounceListener(View view) {
        view.setOnClickListener(v -> dispatchClick(v));
    }

    private void dispatchClick(View view) {
        // Reads the field into a local once, so a concurrent subscribe cannot cause a null
        // call.
        Emitter<View> observer = this.observer;
        if (observer != null) {
            observer.onNext(view);
        }
    }

    @Override
    public void subscribe(ObservableEmitter<View> observer) {
        this.observer = observer;
    }
}
