package scheduler.android;

import android.os.Looper;

import rx.Scheduler;

import hooks.Plugins;

public final class AndroidSchedulers {

    /**
     * Created when the class loads, so the hook is read only once. mainThread() then returns that
     * same scheduler on every call.
     */
    public static final AndroidSchedulers INSTANCE = new AndroidSchedulers();
    public final Scheduler scheduler;

    public AndroidSchedulers() {
        // A non-null scheduler from the hook is used instead of the default one bound to the main
        // Looper.
        Scheduler schedulerFromMainThread = Plugins.getInstance().getSchedulersHook().getMainThreadScheduler();
        if (schedulerFromMainThread != null) {
            this.scheduler = schedulerFromMainThread;
        } else {
            this.scheduler = new HandlerScheduler(Looper.getMainLooper());
        }
    }

    /** A {@link Scheduler} which executes actions on the Android UI thread. */
    public static Scheduler mainThread() {
        return INSTANCE.scheduler;
    }

    /**
     * A {@link Scheduler} which executes actions on {@code looper}.
     */
    public static Scheduler from(Looper looper) {
        if (looper == null) throw new NullPointerException("looper == null");
        return new HandlerScheduler(looper);
    }
}
