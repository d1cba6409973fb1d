/*
 * Runs RxJava work on an Android Handler's thread by wrapping each Runnable in a disposable task
 * and posting it as a delayed Message, marked asynchronous on request. Direct scheduling posts a
 * single message. A worker tags its messages with itself, so its dispose can remove all of them at
 * once. Each task passes through RxJavaPlugins.onSchedule before it is posted and reports thrown
 * errors to RxJavaPlugins.onError.
 */
package mainthread;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Scheduler;

/**
 * A {@link Scheduler} which posts to an Android {@link Handler}.
 */
final class HandlerTaskScheduler extends Scheduler {
    private final Handler handler;
    /**
     * When true, each posted message is marked asynchronous, so a sync barrier in the Looper's
     * queue does not hold it back.
     */
    private final boolean async;

    HandlerTaskScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override public Scheduler.Worker createWorker() {
        return new HandlerTaskWorker(handler, async);
    }

    @Override public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (run == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        run = RxJavaPlugins.onSchedule(run);
        // The task is both the posted Runnable and the returned Disposable, so disposing it
        // removes its own callback from the handler.
        HandlerTask scheduled = new HandlerTask(handler, run);
        Message message = Message.obtain(handler, scheduled);
        if (async) {
            message.setAsynchronous(true);
        }
        // The delay is truncated to whole milliseconds; a zero or negative delay posts the message
        // for immediate handling.
        handler.sendMessageDelayed(message, unit.toMillis(delay));
        return scheduled;
    }

    private static final class HandlerTaskWorker extends Scheduler.Worker {
        private final Handler handler;
        private final boolean async;

        /**
         * Set once by dispose and never reset, so every later schedule returns an already-disposed
         * result without posting.
         */
        private volatile boolean disposed;

        HandlerTaskWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            if (disposed) {
                return Disposables.disposed();
            }

            run = RxJavaPlugins.onSchedule(run);
            HandlerTask scheduled = new HandlerTask(handler, run);
            Message message = Message.obtain(handler, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.
            if (async) {
                message.setAsynchronous(true);
            }
            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to dispose().
            if (disposed) {
                // Removes only this task; dispose may already have removed it through the token,
                // and removing it twice does no harm.
                handler.removeCallbacks(scheduled);
                return Disposables.disposed();
            }

            return scheduled;
        }

        @Override public void dispose() {
            disposed = true;
            // Removes every pending message whose obj is this worker, meaning all of its tasks
            // that have not started; a task that is already running is not interrupted.
            handler.removeCallbacksAndMessages(this /* token */);
        }
    }

    private static final class HandlerTask implements Runnable, Disposable {
        private final Handler handler;
        private final Runnable task;

        private volatile boolean disposed;

        HandlerTask(Handler handler, Runnable task) {
            this.handler = handler;
            this.task = task;
        }

        @Override public void dispose() {
            // Handler is thread safe, so we can remove this message without any synchronization.
            handler.removeCallbacks(this);
            disposed = true;
        }

        /**
         * Errors go to RxJavaPlugins.onError instead of propagating into the Looper, where they would
         * crash the thread.
         */
        @Override public void run() {
            try {
                task.run();
            } catch (Throwable t) {
                RxJavaPlugins.onError(t);
            }
        }
    }
}
