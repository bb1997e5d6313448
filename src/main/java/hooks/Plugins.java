package hooks;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the Android schedulers hook.
 */
public final class Plugins {

    private static final Plugins INSTANCE = new Plugins();

    private final AtomicReference<SchedulersHook> schedulersHook = new AtomicReference<>();

    private Plugins() {
    }

    public static Plugins getInstance() {
        return INSTANCE;
    }

    public SchedulersHook getSchedulersHook() {
        if (schedulersHook.get() == null) {
            schedulersHook.compareAndSet(null, new SchedulersHook());
        }
        return schedulersHook.get();
    }

    public void registerSchedulersHook(SchedulersHook hook) {
        if (!schedulersHook.compareAndSet(null, hook)) {
            throw new IllegalStateException("Another strategy was already registered: " + schedulersHook.get());
        }
    }

    public void reset() {
        schedulersHook.set(null);
    }
}
