package app.util;

import android.view.View;

import reactive.SinkSource;
import reactive.SubscriberSink;
import reactive.ValueSink;

class ClickDebounceListener implements SinkSource {
    private SubscriberSink observer;

    /**
     * Replaces any click listener already on the view.
     */
    public ClickDebounceListener(View view) {
        view.setOnClickListener(v -> dispatchClick(v));
    }

    private void dispatchClick(View view) {
        // Reads the field into a local once, so a concurrent setObserver(null) cannot cause a null
        // call.
        ValueSink observer = this.observer;
        if (observer != null) {
            observer.emit(view);
        }
    }

    @Override
    public void setObserver(SubscriberSink observer) {
        this.observer = observer;
    }
}
