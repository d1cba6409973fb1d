/*
 * Defines the context key DEFAULT, a DefaultJob singleton; its private constructor means INSTANCE
 * is the only DefaultJob created.
 */
package app.job;

import kotlin.coroutines.CoroutineContext;

public interface JobDefaults extends CoroutineContext.Element {
    DefaultJob DEFAULT = DefaultJob.INSTANCE;

    final class DefaultJob implements CoroutineContext.Key {
        static final DefaultJob INSTANCE = new DefaultJob();
        private DefaultJob() {
        }
    }
}
