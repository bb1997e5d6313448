package rx.schedulers.test;

/**
 * Cannot be instantiated: the constructor always throws AssertionError.
 */
@Deprecated
public final class DeprecatedSchedulerA extends f5.f_2 {

    public DeprecatedSchedulerA() {
        throw new AssertionError();
    }

    @Override
    public f5.f_2.a_2 a() {
        return null;
    }
}
