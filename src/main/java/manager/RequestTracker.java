package manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import com.bumptech.glide.request.Request;

import com.bumptech.glide.util.Util;

public class RequestTracker {
    public boolean paused;
    /**
     * Weak set: collected requests drop out on their own, while pendingRequests holds strong
     * references until cleared or removed.
     */
    public final Set<Request> requests = Collections.newSetFromMap(new WeakHashMap());
    public final List<Request> pendingRequests = new ArrayList();

    public void addRequest(Request request) {
        this.requests.add(request);
    }

    public void clearRequests() {
        for (Request request : Util.getSnapshot(this.requests)) {
            request.clear();
        }
        // Pending entries are dropped after every tracked request is cleared.
        this.pendingRequests.clear();
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void pauseRequests() {
        // Only running requests are paused and remembered as pending.
        this.paused = true;
        for (Request request : Util.getSnapshot(this.requests)) {
            if (request.isRunning()) {
                request.pause();
                this.pendingRequests.add(request);
            }
        }
    }

    public void removeRequest(Request request) {
        this.requests.remove(request);
        this.pendingRequests.remove(request);
    }

    public void pauseAllRequests() {
        for (Request request : Util.getSnapshot(this.requests)) {
            // Skips cancelled and complete requests; each other request is paused, then begun again
            // at once unless the tracker is paused, when it is queued instead.
            if (!(request.isComplete() || request.isCancelled())) {
                request.pause();
                if (!this.paused) {
                    request.begin();
                } else {
                    this.pendingRequests.add(request);
                }
            }
        }
    }

    public void resumeRequests() {
        this.paused = false;
        for (Request request : Util.getSnapshot(this.requests)) {
            // Begins every request that is not cancelled, not running and not complete,
            // then empties the pending list.
            if (!(request.isComplete() || request.isCancelled() || request.isRunning())) {
                request.begin();
            }
        }
        this.pendingRequests.clear();
    }

    public void runRequest(Request request) {
        this.requests.add(request);
        // While paused, new requests wait in pendingRequests instead of being begun.
        if (!this.paused) {
            request.begin();
        } else {
            this.pendingRequests.add(request);
        }
    }
}
