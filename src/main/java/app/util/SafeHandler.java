package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that forwards messages to a weakly held callback, so a pending message
 * does not keep its screen alive. release() drops the callback.
 */
public class SafeHandler<T extends SafeHandler.HandlerCallback> extends Handler {

    public interface HandlerCallback {
        void handleMessage(Message msg);
    }

    private WeakReference<T> callbackRef;

    public SafeHandler(T callback) {
        super(Looper.getMainLooper());
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        T callback = callbackRef == null ? null : callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public void release() {
        if (callbackRef != null) {
            callbackRef.clear();
            callbackRef = null;
        }
    }
}
