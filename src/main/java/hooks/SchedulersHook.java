package hooks;

import rx.Scheduler;
import rx.functions.Action0;

/**
 * Hook for the Android schedulers. The default leaves everything as is.
 */
public class SchedulersHook {

    /** A scheduler to use for the main thread instead of the default one, or null. */
    public Scheduler getMainThreadScheduler() {
        return null;
    }

    /** Called before an action is scheduled; returns the action to schedule. */
    public Action0 onSchedule(Action0 action) {
        return action;
    }
}
