package app.job;

import app.coroutine.JobContext;

public interface JobDefaults extends JobContext.Element {
    /**
     * Shared key instance; lookups compare against this single object, so no other instance can be
     * created.
     */
    DefaultJob DEFAULT = DefaultJob.INSTANCE;

    final class DefaultJob implements JobContext.Key {
        static final DefaultJob INSTANCE = new DefaultJob();
        private DefaultJob() {
        }
    }
}
