/*
 * Wraps one int that is fixed at construction.
 */
package app.model;

public class IntValue {

    public final int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
