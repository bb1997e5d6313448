/*
 * Scheduler that cannot be created: its constructor always throws AssertionError.
 */
package rx.schedulers.test;

@Deprecated
public final class DeprecatedSchedulerA extends rx.Scheduler {

    public DeprecatedSchedulerA() {
        throw new AssertionError();
    }

    @Override
    public rx.Scheduler.Worker createWorker() {
        return null;
    }
}
