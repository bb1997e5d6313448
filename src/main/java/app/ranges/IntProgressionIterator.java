/*
 * Iterates an int progression from first toward last by step, inclusive of last, stopping when the
 * current value equals last.
 */
package app.ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
  public final int step;
  public final int last;

  public boolean hasRemaining;
  public int next;

  public IntProgressionIterator(int first, int last, int step) {
    this.step = step;
    this.last = last;
    if (step > 0) {
      hasRemaining = first <= last;
    } else {
      hasRemaining = first >= last;
    }

    // When empty, next is set to last so that nextInt sees value == last with nothing remaining
    // and throws.
    this.next = hasRemaining ? first : last;
  }

  public final int getStep() {
    return step;
  }

  @Override
  public boolean hasNext() {
    return hasRemaining;
  }

  @Override
  public int nextInt() {
    int value = next;
    // Ending relies on reaching last exactly. For example, first 1, last 7, step 3 yields 1, 4, 7.
    if (value == last) {
      if (!hasRemaining) throw new NoSuchElementException();
      hasRemaining = false;
    } else {
      next += step;
    }
    return value;
  }
}
