/*
 * Adapts an Android Handler to an RxJava Scheduler: each Worker posts actions as Handler messages
 * after passing them through the plugin schedule hook, and wraps each one in a HandlerAction that
 * doubles as its Subscription. Every message carries its Worker as token, so unsubscribing a
 * Worker removes only that Worker's pending messages, while unsubscribing one HandlerAction
 * removes just its own callback. An exception thrown by an action goes to the RxJava error handler
 * and then to the thread's uncaught exception handler.
 */
package scheduler.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import rx.Scheduler;
import rx.Subscription;

import hooks.Plugins;
import hooks.SchedulersHook;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

import rx.plugins.RxJavaPlugins;

import rx.exceptions.OnErrorNotImplementedException;
import rx.subscriptions.Subscriptions;

public class HandlerScheduler extends Scheduler {

    /**
     * Shared by every Worker this scheduler creates, so all their actions run on this Handler's
     * Looper thread.
     */
    public final Handler handler;
    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    public HandlerScheduler(Looper looper) {
        this.handler = new Handler(looper);
    }

    @Override
    public Worker createWorker() {
        return new HandlerWorker(handler);
    }

    public static class HandlerWorker extends Worker {
        public final Handler handler;
        public final SchedulersHook schedulersHook;
        /**
         * Volatile so a flag set by unsubscribe on one thread is seen by schedule on another.
         */
        public volatile boolean unsubscribed;

        public HandlerWorker(Handler handler) {
            this.handler = handler;
            this.schedulersHook = Plugins.getInstance().getSchedulersHook();
        }

        @Override
        public Subscription schedule(Action0 action) {
            // Immediate scheduling is a zero-millisecond delay, which still goes through the
            // message queue rather than running inline.
            return schedule(action, 0L, TimeUnit.MILLISECONDS);
        }

        @Override
        public Subscription schedule(Action0 action, long delayTime, TimeUnit unit) {
            // Once unsubscribed, nothing is posted and Subscriptions.unsubscribed() is returned.
            if (unsubscribed) {
                return Subscriptions.unsubscribed();
            }

            // The hook may wrap or replace the action; whatever it returns is what gets posted and
            // run.
            action = schedulersHook.onSchedule(action);

            HandlerAction scheduledAction = new HandlerAction(action, handler);
            Message message = Message.obtain(handler, scheduledAction);
            message.obj = this; // Used as token for unsubscription operation.

            // The delay is converted to milliseconds: 2 SECONDS posts the message 2000 ms from
            // now, and sub-millisecond delays truncate to 0.
            handler.sendMessageDelayed(message, unit.toMillis(delayTime));

            // Rechecked after posting: if unsubscribe ran between the first check and the send,
            // its removal may have missed this message, so the message is removed here.
            if (unsubscribed) {
                handler.removeCallbacks(scheduledAction);
                return Subscriptions.unsubscribed();
            }

            return scheduledAction;
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed;
        }

        @Override
        public void unsubscribe() {
            unsubscribed = true;
            // We remove the callbacks and messages with token being the Worker, so that we don't cancel the outstanding tasks of
            // other Workers.
            handler.removeCallbacksAndMessages(this);
        }
    }

    public static final class HandlerAction implements Runnable, Subscription {

        public final Action0 action;
        public final Handler handler;
        /**
         * Reported by isUnsubscribed and set once unsubscribe is called.
         */
        public volatile boolean unsubscribed;

        public HandlerAction(Action0 run, Handler handler) {
            this.action = run;
            this.handler = handler;
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed;
        }

        @Override
        public void run() {
            try {
                action.call();
            } catch (Throwable e) {
                // Report to the plugin error handler, then hand the error to the thread's uncaught exception handler
                IllegalStateException ie;
                if ((e instanceof OnErrorNotImplementedException)) {
                    ie = new IllegalStateException("Exception thrown on Scheduler.Worker thread. Add `onError` handling.", e);
                } else {
                    ie = new IllegalStateException("Fatal Exception thrown on Scheduler.Worker thread.", e);
                }
                RxJavaPlugins.getInstance().getErrorHandler().handleError(ie);
                Thread thread = Thread.currentThread();
                thread.getUncaughtExceptionHandler().uncaughtException(thread, ie);
            }
        }

        @Override
        public void unsubscribe() {
            unsubscribed = true;
            // Removes every queued message whose callback is this action, leaving the Worker's
            // other messages in place.
            handler.removeCallbacks(this);
        }
    }

}
