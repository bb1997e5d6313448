/*
 * Half-open float interval implementing Kotlin's OpenEndRange, including start and excluding
 * endExclusive. contains narrows its argument to float and tests it. Empty ranges are all equal
 * and hash to -1, while non-empty ranges compare both bounds.
 */
package app.ranges;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A range of values of type `Float` with an exclusive upper bound.
 */
public final class OpenEndFloatRange implements kotlin.ranges.OpenEndRange {
  public final float start;
  public final float endExclusive;

  public OpenEndFloatRange(float start, float endExclusive) {
    this.start = start;
    this.endExclusive = endExclusive;
  }

  @NotNull
  @Override
  public Float getStart() {
    // Primitive bounds are boxed as Float objects for the generic interface.
    return Float.valueOf(start);
  }

  @NotNull
  @Override
  public Float getEndExclusive() {
    return Float.valueOf(endExclusive);
  }

  public boolean containsValue(float value) {
    // With (0f, 1f), 0f is inside and 1f is outside.
    return value >= start && value < endExclusive;
  }

  @Override
  public boolean contains(Comparable value) {
    // A non-Number argument fails the cast with ClassCastException.
    return this.containsValue(((Number) value).floatValue());
  }

  @Override
  public boolean isEmpty() {
    // start == endExclusive is empty here, unlike the closed ranges, and a NaN bound is empty too.
    return !(start < endExclusive);
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (other instanceof OpenEndFloatRange) {
      // Every empty range equals every other empty range.
      if (this.isEmpty() && ((OpenEndFloatRange) other).isEmpty()) return true;
      return start == ((OpenEndFloatRange) other).start &&
        endExclusive == ((OpenEndFloatRange) other).endExclusive;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Returning -1 for all empty ranges matches equals.
    if (this.isEmpty()) return -1;
    return 31 * Float.hashCode(start) + Float.hashCode(endExclusive);
  }

  @NotNull
  @Override
  public String toString() {
    // Renders as start..<end, for example 2.0..<3.0.
    return (start + "..<" + endExclusive);
  }

  private boolean lessThanOrEqual(float a, float b) {
    return a <= b;
  }
}
