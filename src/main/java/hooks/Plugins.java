/*
 * Holds one SchedulersHook for the whole process, created with the class and never replaced, so
 * every getInstance caller shares it.
 */
package hooks;

/**
 * Holds the Android schedulers hook.
 */
public final class Plugins {

    private static final Plugins INSTANCE = new Plugins();

    private final SchedulersHook schedulersHook = new SchedulersHook();

    private Plugins() {
    }

    public static Plugins getInstance() {
        return INSTANCE;
    }

    public SchedulersHook getSchedulersHook() {
        return schedulersHook;
    }
}
