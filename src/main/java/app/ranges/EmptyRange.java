/*
 * Adds nothing to BaseRange; all behaviour is inherited.
 */
package app.ranges;

public final class EmptyRange extends BaseRange {
}
