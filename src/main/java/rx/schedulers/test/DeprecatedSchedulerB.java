package rx.schedulers.test;

/**
 * Never instantiable; the constructor always throws AssertionError.
 */
@Deprecated
public final class DeprecatedSchedulerB extends f5.f_2 {
    public DeprecatedSchedulerB() {
        throw new AssertionError();
    }

    @Override
    public f5.f_2.a_2 a() {
        return null;
    }
}
