package reactive.observers;

import reactive.core.EventObserver;
import reactive.disposables.DisposableHandle;
import reactive.exceptions.ExceptionUtil;
import reactive.fusion.FusedQueue;
import reactive.fusion.FusionSource;
import reactive.helpers.DisposeHelper;
import reactive.plugins.ErrorHooks;

/**
 * Base class that manages an upstream handle and its queue, forwards terminal
 * events only once and stores the negotiated fusion mode.
 */
public abstract class BasicFuseableObserver implements EventObserver, FusedQueue {

    protected final EventObserver downstream;

    protected DisposableHandle upstream;

    protected FusedQueue queue;

    /**
     * Set by the first terminal event. Later completions are dropped and later errors go to
     * ErrorHooks.
     */
    protected boolean done;

    protected int sourceMode;

    public BasicFuseableObserver(EventObserver downstream) {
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
            ErrorHooks.onError(t);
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
    public final boolean offer(Object paramT) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final void onSubscribe(DisposableHandle upstream) {
        if (DisposeHelper.validate(this.upstream, upstream)) {
            this.upstream = upstream;
            // queue stays null for an upstream that is not a FusedQueue. clear(), isEmpty() and
            // requestFusion depend on it.
            if (upstream instanceof FusedQueue) {
                this.queue = (FusedQueue) upstream;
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
     * {@link EventObserver#onSubscribe(DisposableHandle)}.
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
		ExceptionUtil.throwIfFatal(t);
        upstream.dispose();
        onError(t);
    }

    /**
     * Requests fusion from the upstream queue once, unless bit 4 is set in the
     * requested mode; a non-zero answer is stored as the source mode.
     *
     * @param mode the requested fusion mode
     * @return the mode granted by the upstream, or 0 if no fusion took place
     */
    protected final int requestFusion(int mode) {
        FusionSource f = queue;

        // For example, mode 3 is passed upstream, while mode 7 has bit 4 set and returns 0 without
        // asking.
        if (f != null && (mode & 4) == 0) {

            int c = f.requestFusionMode(mode);
            // A refusal (0) leaves any earlier sourceMode in place.
            if (c != 0) {
                sourceMode = c;
            }
            return c;
        }
        return 0;
    }
}
