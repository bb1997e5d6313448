/*
 * Scheduler that cannot be created: its constructor always throws AssertionError.
 */
package rx.schedulers.test;

@Deprecated
public final class DeprecatedSchedulerB extends rx.Scheduler {
    public DeprecatedSchedulerB() {
        throw new AssertionError();
    }

    @Override
    public rx.Scheduler.Worker createWorker() {
        return null;
    }
}
