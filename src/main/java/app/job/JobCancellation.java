/*
 * Exposes public cancellation entry points that delegate to package-private JobCancellationImpl
 * helpers; cancelChildDefaults resolves its cause from mask, then calls back into cancelChild.
 */
package app.job;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

public abstract class JobCancellation {

    public static final void cancelChild(CoroutineContext job, CancellationException cause) {
        JobCancellationImpl.cancelWithDefault(job, cause);
    }

    public static void cancelChildDefaults(CoroutineContext job, CancellationException cause, int mask, Object defaultMarker) {
        JobCancellationImpl.cancelWithDefaultCause(job, cause, mask, defaultMarker);
    }
}
