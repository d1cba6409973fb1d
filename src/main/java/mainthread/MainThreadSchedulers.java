/*
 * Supplies the RxJava main-thread scheduler, a HandlerTaskScheduler on the main Looper with
 * non-async messages. RxAndroidPlugins hooks can replace it at init and on every mainThread call.
 */
package mainthread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.Scheduler;

/**
 * Android线程实现类
 */
public abstract class MainThreadSchedulers {
    private static final Scheduler mainThreadScheduler = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override public Scheduler call() {
            return MainThreadHolder.scheduler;
        }
    });

    /** A {@link Scheduler} which executes actions on the Android UI thread. */
    public static Scheduler mainThread() {
        return RxAndroidPlugins.onMainThreadScheduler(mainThreadScheduler);
    }

    /**
     * The holder class delays creating the Handler until the init callable first reads it, and JVM
     * class initialization yields a single instance.
     */
    private static abstract class MainThreadHolder {
        static final Scheduler scheduler = new HandlerTaskScheduler(new Handler(Looper.getMainLooper()), /*async*/ false);
    }
}
