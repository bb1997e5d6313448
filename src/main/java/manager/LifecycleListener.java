/*
 * Callbacks for the start, stop and destroy events of a Lifecycle.
 */
package manager;

public interface LifecycleListener {
    void onDestroy();

    void onStart();

    void onStop();
}
