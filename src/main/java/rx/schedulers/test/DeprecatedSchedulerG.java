package rx.schedulers.test;

/**
 * Constructor always throws AssertionError, so no instance can exist.
 */
@Deprecated
public final class DeprecatedSchedulerG extends f5.f_2 {
    public DeprecatedSchedulerG() {
        throw new AssertionError();
    }

    @Override
    public f5.f_2.a_2 a() {
        return null;
    }
}
