package scheduler.android;

import android.os.Handler;

/**
 * See {@link HandlerScheduler}. Use {@link HandlerScheduler} instead.
 */
@Deprecated
public final class LegacyHandlerScheduler extends HandlerScheduler {

    /**
     * Uses the given Handler as is, so actions run on whatever Looper that Handler is bound to.
     */
    public LegacyHandlerScheduler(Handler handler) {
        super(handler);
    }

    /**
     * A {@link rx.Scheduler} which executes actions on the {@code handler}.
     */
    @Deprecated
    public static LegacyHandlerScheduler from(Handler handler) {
        // Fails here on null instead of at the first schedule call.
        if (handler == null) throw new NullPointerException("handler == null");
        return new LegacyHandlerScheduler(handler);
    }
}
