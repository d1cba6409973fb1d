package reactive.observers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Base class that manages an upstream handle and its queue, forwards terminal
 * events only once and stores the negotiated fusion mode.
 */
public abstract class BasicFuseableObserver implements Observer, QueueDisposable {

    protected final Observer downstream;

    protected Disposable upstream;

    protected QueueDisposable queue;

    /**
     * Set by the first terminal event. Later completions are dropped and later errors go to
     * RxJavaPlugins.
     */
    protected boolean done;

    protected int sourceMode;

    public BasicFuseableObserver(Observer downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;
        downstream.onComplete();
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        done = true;
        downstream.onError(t);
    }

    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public void dispose() {
        upstream.dispose();
    }

    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final void onSubscribe(Disposable upstream) {
        if (DisposableHelper.validate(this.upstream, upstream)) {
            this.upstream = upstream;
            // queue stays null for an upstream that is not a QueueDisposable. clear(), isEmpty()
            // and transitiveBoundaryFusion depend on it.
            if (upstream instanceof QueueDisposable) {
                this.queue = (QueueDisposable) upstream;
            }
            // The handle and queue are stored before the downstream sees this observer, so the
            // downstream can request fusion inside its onSubscribe.
            if (shouldForwardSubscription()) {

                downstream.onSubscribe(this);

                // Runs only after the downstream has been handed this observer.
                onSubscribed();
            }
        }
    }

    /**
     * Called after the downstream has received this observer through
     * {@link Observer#onSubscribe(Disposable)}.
     */
    protected void onSubscribed() {
        // default is no-op
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Returns {@code true} if the downstream should receive this observer and
     * {@link #onSubscribed()} should be called afterwards. Returns {@code true} by default.
     *
     * @return {@code true} if the subscription is forwarded, {@code false} otherwise
     */
    protected boolean shouldForwardSubscription() {
        return true;
    }

    /**
     * Rethrows fatal errors, disposes the upstream and signals the
     * Throwable to the downstream through {@code onError}.
     *
     * @param t the Throwable to signal
     */
    protected final void fail(Throwable t) {
		// A fatal error is rethrown before anything is disposed. Otherwise the upstream is
		// disposed before the downstream hears of the error.
		Exceptions.throwIfFatal(t);
        upstream.dispose();
        onError(t);
    }

    /**
     * Requests fusion from the upstream queue once, unless BOUNDARY is set in the
     * requested mode; an answer other than NONE is stored as the source mode.
     *
     * @param mode the requested fusion mode
     * @return the mode granted by the upstream, or NONE if no fusion took place
     */
    protected final int transitiveBoundaryFusion(int mode) {
        QueueFuseable source = queue;

        // For example, mode 3 is passed upstream, while mode 7 has BOUNDARY (4) set and returns
        // NONE without asking.
        if (source != null && (mode & QueueFuseable.BOUNDARY) == 0) {

            int granted = source.requestFusion(mode);
            // A refusal (NONE) leaves any earlier sourceMode in place.
            if (granted != QueueFuseable.NONE) {
                sourceMode = granted;
            }
            return granted;
        }
        return QueueFuseable.NONE;
    }
}
