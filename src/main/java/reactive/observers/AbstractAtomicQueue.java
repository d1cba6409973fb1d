package reactive.observers;

import java.util.concurrent.atomic.AtomicInteger;

import reactive.fusion.FusedQueue;

/**
 * Atomic-integer based base class for {@link FusedQueue} implementations.
 */
public abstract class AbstractAtomicQueue extends AtomicInteger implements FusedQueue {

    /**
     * Offering is not supported.
     */
    @Override
    public final boolean offer(Object value) {
        // Final, so no subclass can accept offered values. Every call throws.
        throw new UnsupportedOperationException("Should not be called");
    }


}
