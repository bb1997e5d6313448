/*
 * Sends start, stop and destroy events to its listeners and remembers the latest state, so a
 * listener added late is told that state straight away. Listeners are held weakly, and each
 * broadcast runs over a snapshot.
 */
package manager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import com.bumptech.glide.util.Util;

public class LifecycleRegistry implements Lifecycle {
    /**
     * Weak keys let a listener be garbage collected without removal; iterating snapshots lets a
     * callback add listeners without breaking the loop.
     */
    public final Set<LifecycleListener> listeners = Collections.newSetFromMap(new WeakHashMap());
    public boolean started;
    public boolean destroyed;

    public LifecycleRegistry() {
    }

    @Override
    public void addListener(LifecycleListener listener) {
        // Destroyed wins over started: a listener added after onDestroy gets only onDestroy, and
        // one added before any onStart gets onStop.
        this.listeners.add(listener);
        if (this.destroyed) {
            listener.onDestroy();
        } else if (this.started) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    public void onDestroy() {
        this.destroyed = true;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(this.listeners)) {
            lifecycleListener.onDestroy();
        }
    }

    public void onStart() {
        this.started = true;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(this.listeners)) {
            lifecycleListener.onStart();
        }
    }

    public void onStop() {
        this.started = false;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(this.listeners)) {
            lifecycleListener.onStop();
        }
    }
}
