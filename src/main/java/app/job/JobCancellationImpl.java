/*
 * Helpers behind JobCancellation; the mask variant picks a cause and re-enters cancelChild, which
 * ends in cancelWithDefault.
 */
package app.job;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

abstract class JobCancellationImpl {

    public static final void cancelWithDefault(CoroutineContext job, CancellationException cause) {
        job.get(JobDefaults.DEFAULT);
    }

    public static void cancelWithDefaultCause(CoroutineContext job, CancellationException cause, int mask, Object defaultMarker) {
        CancellationException cancellationException;
        // Only bit 0 of mask matters here: mask 1 or 3 yields a null cause, while mask 0 or 2
        // keeps the given cause.
        if ((mask & 1) != 0) {
            cancellationException = null;
        } else {
            cancellationException = cause;
        }
        JobCancellation.cancelChild(job, cancellationException);
    }
}
