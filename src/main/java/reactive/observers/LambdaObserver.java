package reactive.observers;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * An {@link Observer} implementation that
 * wraps the consumption of the items, error and completion into {@link Consumer}s and
 * an {@link Action}.
 * <p>
 * Note that after a lambda subscriber terminates (i.e., after calling onError or onComplete normally), it will dispose() itself,
 * therefore isDisposed() will return true then.
 */
public final class LambdaObserver extends AtomicReference<Disposable> implements Observer, Disposable {

    final Consumer onNextConsumer;
    final Consumer onErrorConsumer;
    final Action onCompleteAction;
    final Consumer onSubscribeConsumer;

    public LambdaObserver(Consumer onNextConsumer,
                          Consumer onErrorConsumer,
                          Action onCompleteAction,
                          Consumer onSubscribeConsumer) {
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
            lazySet(DisposableHelper.DISPOSED);
            try {
                onCompleteAction.run();
            } catch (Throwable t) {
				// A failing completion action cannot reach onErrorConsumer. Non-fatal failures go
				// to RxJavaPlugins and fatal ones are rethrown.
				Exceptions.throwIfFatal(t);
                RxJavaPlugins.onError(t);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED);
            try {
                onErrorConsumer.accept(t);
            } catch (Throwable e) {
				Exceptions.throwIfFatal(e);
                // If the error consumer itself fails, both throwables are reported together as a
                // CompositeException.
                RxJavaPlugins.onError(new CompositeException(t, e));
            }
        } else {
            // Errors arriving after termination or disposal go to RxJavaPlugins instead of the
            // consumer.
            RxJavaPlugins.onError(t);
        }
    }

    @Override
    public void onNext(Object value) {
        if (!isDisposed()) {
            try {
                onNextConsumer.accept(value);
            } catch (Throwable e) {
				Exceptions.throwIfFatal(e);
                get().dispose();
                onError(e);
            }
        }
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Only the first handle is accepted. onSubscribeConsumer receives this observer, not the
        // raw upstream.
        if (DisposableHelper.setOnce(this, d)) {
            try {
                onSubscribeConsumer.accept(this);
            } catch (Throwable ex) {
				Exceptions.throwIfFatal(ex);
                // On failure the new handle is disposed directly, then the error is routed through
                // onError.
                d.dispose();
                onError(ex);
            }
        }
    }
}
