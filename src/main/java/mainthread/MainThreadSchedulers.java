package mainthread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import mainhooks.MainSchedulerHooks;
import reactive.TaskScheduler;

/**
 * Android线程实现类
 */
public abstract class MainThreadSchedulers {
    /**
     * The hook sees a Callable rather than the scheduler, so a replacement can be installed
     * without creating the default Handler scheduler.
     */
    private static final TaskScheduler mainThreadScheduler = MainSchedulerHooks.initMainThread(new Callable<TaskScheduler>() {
        @Override public TaskScheduler call() {
            return MainThreadHolder.scheduler;
        }
    });

    /** A {@link TaskScheduler} which executes actions on the Android UI thread. */
    public static TaskScheduler mainThread() {
        // Passes through the hook on every call, so a hook installed later still takes effect.
        return MainSchedulerHooks.onMainThread(mainThreadScheduler);
    }

    /**
     * Holder idiom: the main-looper Handler is created only when this class is first touched.
     */
    private static abstract class MainThreadHolder {
        static final TaskScheduler scheduler = new HandlerTaskScheduler(new Handler(Looper.getMainLooper()), /*async*/ false);
    }
}
