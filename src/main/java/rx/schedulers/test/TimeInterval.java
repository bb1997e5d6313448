/*
 * Immutable pair of an interval in milliseconds and a value, with value-based equality, hashing
 * and a readable string.
 */
package rx.schedulers.test;

/**
 * Object with time interval between two events.
 * @param <T> The value type.
 */
public class TimeInterval<T> {
    public final long intervalInMilliseconds;
    public final T value;

    public TimeInterval(long intervalInMilliseconds, T value) {
        this.value = value;
        this.intervalInMilliseconds = intervalInMilliseconds;
    }

    public long getIntervalInMilliseconds() {
        return intervalInMilliseconds;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so a subclass instance never equals a plain
        // TimeInterval, even with the same fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        TimeInterval<?> other = (TimeInterval<?>) obj;
        if (intervalInMilliseconds != other.intervalInMilliseconds) {
            return false;
        }
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The long is folded by XOR-ing its high and low 32 bits before the value's hash is mixed
        // in, and a null value adds 0. For example, interval 0 with a null value gives 31 * 31 =
        // 961.
        int result = 31 + (int) (intervalInMilliseconds ^ (intervalInMilliseconds >>> 32));
        return 31 * result + (value == null ? 0 : value.hashCode());
        
    }

    @Override
    public String toString() {
        return "TimeInterval [intervalInMilliseconds=" + intervalInMilliseconds + ", value=" + value + "]";
    }
}
