/*
 * Lifecycle that counts as always started: each listener added gets onStart at once.
 */
package manager;

public class ImmediateLifecycle implements Lifecycle {

    @Override
    public void addListener(LifecycleListener listener) {
        listener.onStart();
    }
}
