/*
 * Walks a long progression from first toward last by step, ending once the value equal to last has
 * been returned.
 */
package app.ranges;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongProgressionIterator extends LongIterator {
  public final long step;
  public final long last;

  public boolean hasRemaining;
  public long next;

  public LongProgressionIterator(long first, long last, long step) {
    this.step = step;
    this.last = last;
    if (step > 0) {
      hasRemaining = first <= last;
    } else {
      hasRemaining = first >= last;
    }

    // An empty progression parks next at last, so a call to nextLong throws
    // NoSuchElementException.
    this.next = hasRemaining ? first : last;
  }

  public final long getStep() {
    return step;
  }

  @Override
  public boolean hasNext() {
    return hasRemaining;
  }

  @Override
  public long nextLong() {
    long value = next;
    // Equality ends iteration. For example, first 10, last 4, step -3 yields 10, 7, 4.
    if (value == last) {
      if (!hasRemaining) throw new NoSuchElementException();
      hasRemaining = false;
    } else {
      next += step;
    }
    return value;
  }
}
