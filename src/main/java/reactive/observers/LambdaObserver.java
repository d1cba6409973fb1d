package reactive.observers;

import java.util.concurrent.atomic.AtomicReference;

import reactive.core.EventObserver;
import reactive.disposables.DisposableHandle;
import reactive.exceptions.CompositeError;
import reactive.exceptions.ExceptionUtil;
import reactive.functions.Action;
import reactive.functions.ValueConsumer;
import reactive.helpers.DisposeHelper;
import reactive.plugins.ErrorHooks;

/**
 * An {@link EventObserver} implementation that
 * wraps the consumption of the items, error and completion into {@link ValueConsumer}s and
 * an {@link Action}.
 * <p>
 * Note that after a lambda subscriber terminates (i.e., after calling onError or onComplete normally), it will dispose() itself,
 * therefore isDisposed() will return true then.
 */
public final class LambdaObserver extends AtomicReference<DisposableHandle> implements EventObserver, DisposableHandle {

    final ValueConsumer onNextConsumer;
    final ValueConsumer onErrorConsumer;
    final Action onCompleteAction;
    final ValueConsumer onSubscribeConsumer;

    public LambdaObserver(ValueConsumer onNextConsumer,
                          ValueConsumer onErrorConsumer,
                          Action onCompleteAction,
                          ValueConsumer onSubscribeConsumer) {
        this.onNextConsumer = onNextConsumer;
        this.onErrorConsumer = onErrorConsumer;
        this.onCompleteAction = onCompleteAction;
        this.onSubscribeConsumer = onSubscribeConsumer;
    }

    @Override
    public void onComplete() {
        if (!isDisposed()) {
            // Marking DISPOSED before running the action makes any later terminal signal see
            // isDisposed(), so completion runs at most once.
            lazySet(DisposeHelper.DISPOSED);
            try {
                onCompleteAction.run();
            } catch (Throwable t) {
				// A failing completion action cannot reach onErrorConsumer. Non-fatal failures go
				// to ErrorHooks and fatal ones are rethrown.
				ExceptionUtil.throwIfFatal(t);
                ErrorHooks.onError(t);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!isDisposed()) {
            lazySet(DisposeHelper.DISPOSED);
            try {
                onErrorConsumer.accept(t);
            } catch (Throwable e) {
				ExceptionUtil.throwIfFatal(e);
                // If the error consumer itself fails, both throwables are reported together as a
                // CompositeError.
                ErrorHooks.onError(new CompositeError(t, e));
            }
        } else {
            // Errors arriving after termination or disposal go to ErrorHooks instead of the
            // consumer.
            ErrorHooks.onError(t);
        }
    }

    @Override
    public void onNext(Object paramT) {
        if (!isDisposed()) {
            try {
                onNextConsumer.accept(paramT);
            } catch (Throwable e) {
				ExceptionUtil.throwIfFatal(e);
                get().dispose();
                onError(e);
            }
        }
    }

    @Override
    public void dispose() {
        DisposeHelper.dispose(this);
    }

    public boolean isDisposed() {
        return get() == DisposeHelper.DISPOSED;
    }

    @Override
    public void onSubscribe(DisposableHandle d) {
        // Only the first handle is accepted. onSubscribeConsumer receives this observer, not the
        // raw upstream.
        if (DisposeHelper.setOnce(this, d)) {
            try {
                onSubscribeConsumer.accept(this);
            } catch (Throwable ex) {
				ExceptionUtil.throwIfFatal(ex);
                // On failure the new handle is disposed directly, then the error is routed through
                // onError.
                d.dispose();
                onError(ex);
            }
        }
    }
}
