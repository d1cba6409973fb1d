package app.job;

import java.util.concurrent.CancellationException;

import app.coroutine.JobContext;

public abstract class JobCancellation {

    /**
     * Delegates to the package-private implementation, which takes the same arguments.
     */
    public static final void cancelChild(JobContext job, CancellationException cause) {
        JobCancellationImpl.cancelWithDefault(job, cause);
    }

    /**
     * Bit 0 of mask set means the caller omitted the cause, and null is passed on instead.
     */
    public static void cancelChildDefaults(JobContext job, CancellationException cause, int mask, Object defaultMarker) {
        JobCancellationImpl.cancelWithDefaultCause(job, cause, mask, defaultMarker);
    }
}
