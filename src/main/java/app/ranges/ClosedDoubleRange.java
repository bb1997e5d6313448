/*
 * Closed double interval implementing Kotlin's ClosedFloatingPointRange, with both bounds
 * inclusive. contains and lessThanOrEquals turn their arguments into doubles and delegate to the
 * primitive helpers. isEmpty drives equality: all empty ranges compare equal and share hash -1,
 * while non-empty ranges compare their bounds directly.
 */
package app.ranges;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A range of values of type `Double`.
 */
public final class ClosedDoubleRange implements kotlin.ranges.ClosedFloatingPointRange {
  public final double start;
  public final double endInclusive;

  public ClosedDoubleRange(double start, double endInclusive) {
    this.start = start;
    this.endInclusive = endInclusive;
  }

  @NotNull
  @Override
  public Double getStart() {
    return start;
  }

  @NotNull
  @Override
  public Double getEndInclusive() {
    return endInclusive;
  }

  public boolean containsValue(double value) {
    return value >= start && value <= endInclusive;
  }

  @Override
  public boolean contains(Comparable value) {
    // The argument is cast to Number, so a non-numeric Comparable fails with ClassCastException.
    // An Integer 3 is tested as 3.0.
    return this.containsValue(((Number) value).doubleValue());
  }

  @Override
  public boolean isEmpty() {
    // Written as a negation so that a NaN bound makes the range empty. For example, start NaN
    // gives NaN <= end as false.
    return !(start <= endInclusive);
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (other instanceof ClosedDoubleRange) {
      // Checked first so that (2.0, 1.0) equals (5.0, 0.0), since both are empty.
      if (this.isEmpty() && ((ClosedDoubleRange) other).isEmpty()) return true;
      return start == ((ClosedDoubleRange) other).start &&
              endInclusive == ((ClosedDoubleRange) other).endInclusive;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Every empty range hashes to -1, which matches equals treating them all as equal.
    if (this.isEmpty()) return -1;
    return 31 * Double.hashCode(start) + Double.hashCode(endInclusive);
  }

  @NotNull
  @Override
  public String toString() {
    // Gives text such as 1.0..2.5.
    return (start + ".." + endInclusive);
  }

  @Override
  public boolean lessThanOrEquals(Comparable start, Comparable endInclusive) {
    // Both arguments are converted to double before the inclusive comparison, so (1, 1.0) yields
    // true.
    return lessThanOrEqual(((Number) start).doubleValue(), ((Number) endInclusive).doubleValue());
  }

  public boolean lessThanOrEqual(double a, double b) {
    return a <= b;
  }
}
