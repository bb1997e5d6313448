/*
 * Closed float interval implementing Kotlin's ClosedFloatingPointRange, with both ends inclusive.
 * Comparable arguments are turned into floats and handed to the primitive helpers. All empty
 * ranges are equal and hash to -1, while non-empty ranges compare start and endInclusive directly.
 */
package app.ranges;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A range of values of type `Float`.
 */
public final class ClosedFloatRange implements kotlin.ranges.ClosedFloatingPointRange {
  public final float start;
  public final float endInclusive;

  public ClosedFloatRange(float start, float endInclusive) {
    this.start = start;
    this.endInclusive = endInclusive;
  }

  @NotNull
  @Override
  public Float getStart() {
    return start;
  }

  @NotNull
  @Override
  public Float getEndInclusive() {
    return endInclusive;
  }

  public boolean containsValue(float value) {
    return value >= start && value <= endInclusive;
  }

  @Override
  public boolean contains(Comparable value) {
    // Casting to Number means a non-numeric argument throws ClassCastException. A Double 2.7 is
    // narrowed to float before the test.
    return this.containsValue(((Number) value).floatValue());
  }

  @Override
  public boolean isEmpty() {
    // The negation makes a NaN bound count as empty, because any comparison with NaN is false.
    return !(start <= endInclusive);
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (other instanceof ClosedFloatRange) {
      // Empty ranges such as (3f, 1f) and (9f, 0f) are treated as equal, whatever their bounds.
      if (this.isEmpty() && ((ClosedFloatRange) other).isEmpty()) return true;
      return start == ((ClosedFloatRange) other).start &&
              endInclusive == ((ClosedFloatRange) other).endInclusive;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The shared -1 for empty ranges keeps hashCode consistent with equals.
    if (this.isEmpty()) return -1;
    return 31 * Float.hashCode(start) + Float.hashCode(endInclusive);
  }

  @NotNull
  @Override
  public String toString() {
    // Produces text such as 0.5..1.0.
    return (start + ".." + endInclusive);
  }

  @Override
  public boolean lessThanOrEquals(Comparable start, Comparable endInclusive) {
    // Both values become floats before the inclusive check.
    return lessThanOrEqual(((Number) start).floatValue(), ((Number) endInclusive).floatValue());
  }

  public boolean lessThanOrEqual(float a, float b) {
    return a <= b;
  }
}
