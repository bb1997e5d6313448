/*
 * Source of lifecycle events that a LifecycleListener subscribes to through addListener.
 */
package manager;

public interface Lifecycle {
    void addListener(LifecycleListener lifecycleListener);
}
