/*
 * Immutable pair of a millisecond timestamp and a value, compared and hashed by both.
 */
package rx.schedulers.test;

/**
 * Object with current time in unix time milliseconds.
 *
 * @param <T> object value type
 */
public final class Timestamped<T> {
    public final T value;
    public final long timestampMillis;

    public Timestamped(long timestampMillis, T value) {
        this.value = value;
        this.timestampMillis = timestampMillis;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than an exact class match; because the class is final, the two
        // checks agree.
        if (o == null || !(o instanceof Timestamped)) return false;

        Timestamped that = (Timestamped) o;

        if (timestampMillis != that.timestampMillis) return false;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the timestamp as TimeInterval does: timestamp 1 with a null value gives (31 + 1) *
        // 31 = 992.
        int result = 31 + (int) (timestampMillis ^ (timestampMillis >>> 32));
        return 31 * result + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return String.format("Timestamped(timestampMillis = %d, value = %s)", timestampMillis, value);
    }
}
