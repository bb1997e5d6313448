package app.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subscriptions.CompositeSubscription;
import scheduler.android.AndroidSchedulers;

/**
 *
 * 可以解决fragment之间关联的问题
 */
public class EventBus {

    /**
     *Subject 同时也是一个 Observable
     */
    public SerializedSubject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());
    /**
     * Groups are keyed by class name and object identity, so each instance has its own group.
     */
    public Map<String, CompositeSubscription> subscriptions = new ConcurrentHashMap<>();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance. The
     * lock is only taken while the instance is still null.
     */
    public volatile static EventBus instance;

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     *  专门用于 接收 eventtype类型事件
     *
     * @param eventType class
     *
     * @return Observable
     */
    public <T> Observable<T> observe(Class<T> eventType) {
        // Null is rejected here, before the bus is touched.
        if (eventType == null) {
            throw new NullPointerException("can not generate a null event");
        }
        return bus.ofType(eventType);
    }

    /**
     * 在其他线程订阅,主线程回调
     *
     * @param eventType    class
     * @param onNext     action
     * @param onError     action1
     * @return subscription
     */
    public <T> Subscription subscribe(Class<T> eventType, Action1<T> onNext, Action1<Throwable> onError) {
        return this.observe(eventType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);
    }

    /**
     * post event
     * <p>
     *
     * @param event Object
     */
    public void post(Object event) {
        if (event == null) {
            throw new NullPointerException("can not post a null event");
        }
        bus.onNext(event);
    }

    /**
     * add a subscription to the group kept for the object
     * <p>
     *
     * @param object
     * @param subscription
     */
    public void addSubscription(Object object, Subscription subscription) {

        //前提
        if (object == null) {
            throw new NullPointerException("Object is null");
        }
        if (subscription == null) {
            throw new NullPointerException("Subscription is null");
        }
        // The field is public and not final, so it may have been set to null. In that case it is
        // recreated empty, losing nothing further.
        if (this.subscriptions == null) {
            this.subscriptions = new ConcurrentHashMap<>();
        }

        // The key includes the object's identity, so removeSubscriptions called with one instance
        // leaves what other instances of the same class added.
        String key = keyOf(object);

        if (this.subscriptions.get(key) != null) {
            this.subscriptions.get(key).add(subscription);
        } else {
            CompositeSubscription subscriptionList = new CompositeSubscription();
            subscriptionList.add(subscription);
            this.subscriptions.put(key, subscriptionList);
        }
    }

    /**
     * unsubscribe the group kept for the object
     * <p>
     *
     * @param object
     */
    public void removeSubscriptions(Object object) {
        if (this.subscriptions == null) {
            return;
        }

        // A null object is ignored here, unlike addSubscription, which throws.
        if (object == null) {
            return;
        }
        String key = keyOf(object);

        if (!this.subscriptions.containsKey(key)) {
            return;
        }

        // The group is unsubscribed before it leaves the map. A later addSubscription for the same
        // object starts a new group.
        if (this.subscriptions.get(key) != null) {
            this.subscriptions.get(key).unsubscribe();
        }

        this.subscriptions.remove(key);
    }

    /**
     * remove one subscription from the group kept for the object
     *
     * @param object
     * @param subscription
     */
    public void removeSubscription(Object object, Subscription subscription) {
        if (this.subscriptions == null) {
            return;
        }
        if (object == null) {
            return;
        }
        if (subscription == null) {
            return;
        }
        String key = keyOf(object);
        if (!this.subscriptions.containsKey(key)) {
            return;
        }
        // Only this one subscription leaves the group. The group stays in the map even when it
        // becomes empty.
        if (this.subscriptions.get(key) != null) {
            this.subscriptions.get(key).remove(subscription);
        }
    }

    private static String keyOf(Object object) {
        return object.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }

    /**
     * Check if any {@code Observer}s are subscribed to this {@code Subject}
     * 判断 订阅者队列是否 为空
     * @return the state
     */
    public boolean hasObservers() {
        return bus.hasObservers();
    }
}
