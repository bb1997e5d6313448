/*
 * Half-open double interval implementing Kotlin's OpenEndRange, from inclusive start to exclusive
 * endExclusive. contains converts its argument to double and tests it. All empty ranges are equal
 * and hash to -1, while other ranges compare both bounds.
 */
package app.ranges;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A range of values of type `Double` with an exclusive upper bound.
 */
public final class OpenEndDoubleRange implements kotlin.ranges.OpenEndRange {
  public final double start;
  public final double endExclusive;

  public OpenEndDoubleRange(double start, double endExclusive) {
    this.start = start;
    this.endExclusive = endExclusive;
  }

  @NotNull
  @Override
  public Double getStart() {
    // The getters box the primitive fields as Double objects for the generic interface.
    return Double.valueOf(start);
  }

  @NotNull
  @Override
  public Double getEndExclusive() {
    return Double.valueOf(endExclusive);
  }

  public boolean containsValue(double value) {
    // The upper end is strict, so (1.0, 2.0) contains 1.0 but not 2.0.
    return value >= start && value < endExclusive;
  }

  @Override
  public boolean contains(Comparable value) {
    // The cast to Number throws ClassCastException for a non-numeric Comparable.
    return this.containsValue(((Number) value).doubleValue());
  }

  @Override
  public boolean isEmpty() {
    // Equal bounds give an empty range, for example (1.0, 1.0), and a NaN bound also makes it
    // empty.
    return !(start < endExclusive);
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (other instanceof OpenEndDoubleRange) {
      // Any two empty ranges are equal even if their bounds differ.
      if (this.isEmpty() && ((OpenEndDoubleRange) other).isEmpty()) return true;
      return start == ((OpenEndDoubleRange) other).start &&
        endExclusive == ((OpenEndDoubleRange) other).endExclusive;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // All empty ranges return -1, so equal ranges always share a hash.
    if (this.isEmpty()) return -1;
    return 31 * Double.hashCode(start) + Double.hashCode(endExclusive);
  }

  @NotNull
  @Override
  public String toString() {
    // Renders as start..<end, for example 0.0..<1.5.
    return (start + "..<" + endExclusive);
  }

  private boolean lessThanOrEqual(double a, double b) {
    return a <= b;
  }
}
