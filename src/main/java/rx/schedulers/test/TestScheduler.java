/*
 * Scheduler driven by a virtual clock: workers put actions into one priority queue, and nothing
 * runs until advanceTimeBy, advanceTimeTo or triggerActions is called. Those calls take due
 * actions in time order, with ties broken by creation order, and move the clock to each action's
 * time before running it. Actions whose worker is unsubscribed are removed without running.
 */
package rx.schedulers.test;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.subscriptions.BooleanSubscription;
import rx.subscriptions.Subscriptions;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * 测试调度器, 内部使用优先队列保存任务
 */
public class TestScheduler extends Scheduler {
    // 使用优先队列保存任务
    public final Queue<TimedAction> queue = new PriorityQueue<TimedAction>(11, new TimedActionComparator());

    /**
     * The counter is static, so it is shared by every TestScheduler; it rises with each
     * TimedAction created and is used only to break time ties.
     */
    public static long sequenceNumber = 0;
    // nano-seconds
    public long time = 0;

    @Override
    public Worker createWorker() {
        return new InnerWorker();
    }

    // 返回 time(ns) 转换成 ms 的值
    @Override
    public long now() {
        // Truncates, so a time of 1,999,999 ns reads as 1 ms.
        return TimeUnit.NANOSECONDS.toMillis(time);
    }

    /**
     * 推进 unit 模式下的指定时间
     * @param delayTime
     *      delay 时间
     * @param unit
     *      对应的时间模式
     */
    public void advanceTimeBy(long delayTime, TimeUnit unit) {
        // Moves the clock relative to now: at 500 ns, advanceTimeBy(2, MICROSECONDS) targets 2,500
        // ns.
        advanceTimeTo(time + unit.toNanos(delayTime), TimeUnit.NANOSECONDS);
    }

    /**
     * 将当前时间调整为 unit 模式下的时间
     */
    public void advanceTimeTo(long targetTime, TimeUnit unit) {
        long targetTimeInNanos = unit.toNanos(targetTime);
        triggerActions(targetTimeInNanos);
    }

    public void triggerActions() {
        // Runs everything due at the current time, including actions scheduled without delay,
        // which carry time 0.
        triggerActions(time);
    }

    /**
     * trigger 任务
     * @param targetTimeInNanos
     */
    public final void triggerActions(long targetTimeInNanos) {
        while (!queue.isEmpty()) {
            // 获取优先级最高的任务, 并检查它的时间与当前时间
            TimedAction current = queue.peek();
            // The head is read again on each pass, so actions queued by a running action also run
            // if they fall due by the target.
            if (current.time > targetTimeInNanos) {
                break;
            }
            // if scheduled time is 0 then it used for triggerActions()
            time = current.time == 0 ? time : current.time;
            queue.remove();

            // 确保 job 没有被 unsubscribe
            if (!current.worker.isUnsubscribed()) {
                // 执行 job 的回调
                current.action.call();
            }
        }

        // The clock ends at the target even when nothing was due; for example, an empty queue and
        // a 5 s target leave time at 5 s.
        time = targetTimeInNanos;
    }

    public static final class TimedAction {
        public final long time;
        public final Action0 action;
        public final Scheduler.Worker worker;
        public final long sequenceId = sequenceNumber++;

        public TimedAction(Scheduler.Worker worker, long time, Action0 action) {
            this.time = time;
            this.action = action;
            this.worker = worker;
        }

        public static long getSequenceId(TimedAction timedAction) {
            return timedAction.sequenceId;
        }

        @Override
        public String toString() {
            return String.format("TimedAction(time = %d, action = %s)", time, action.toString());
        }

    }

    public static class TimedActionComparator implements Comparator<TimedAction> {

        @Override
        public int compare(TimedAction action1, TimedAction action2) {
            if (action1.time == action2.time) {
                return TimedAction.getSequenceId(action1) < TimedAction.getSequenceId(action2) ? -1
                        : TimedAction.getSequenceId(action1) > TimedAction.getSequenceId(action2) ? 1 : 0;
            } else {
                // Earlier times come first, so immediate actions (time 0) sort ahead of all
                // delayed ones. For example, a at 5 ns created first and b at 0 ns created later:
                // b runs first.
                return action1.time < action2.time ? -1 : action1.time > action2.time ? 1 : 0;
            }
        }

    }

    public final class InnerWorker extends Worker {

        public final BooleanSubscription innerSubscription = new BooleanSubscription();

        @Override
        public long now() {
            return TestScheduler.this.now();
        }

        @Override
        public Subscription schedule(final Action0 action) {
            final TimedAction timedAction = new TimedAction(this, 0l, action);
            queue.add(timedAction);
            return Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    // Removal uses reference equality, since TimedAction does not override equals,
                    // and has no effect once the action has left the queue.
                    queue.remove(timedAction);
                }
            });
        }

        @Override
        public Subscription schedule(final Action0 action, long delayTime, TimeUnit unit) {
            // The due time comes from the clock at call time: at 1,000 ns, a 3 µs delay gives
            // 4,000 ns.
            final TimedAction timedAction = new TimedAction(this, time + unit.toNanos(delayTime), action);
            queue.add(timedAction);
            return Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    queue.remove(timedAction);
                }
            });
        }

        @Override
        public boolean isUnsubscribed() {
            return innerSubscription.isUnsubscribed();
        }

        @Override
        public void unsubscribe() {
            innerSubscription.unsubscribe();
        }

    }
}
