package reactive.observers;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.internal.fuseable.QueueDisposable;

/**
 * Atomic-integer based base class for {@link QueueDisposable} implementations.
 */
public abstract class AbstractAtomicQueue extends AtomicInteger implements QueueDisposable {

    /**
     * Offering is not supported.
     */
    @Override
    public final boolean offer(Object value) {
        // Final, so no subclass can accept offered values. Every call throws.
        throw new UnsupportedOperationException("Should not be called");
    }


}
