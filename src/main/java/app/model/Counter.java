/*
 * Mutable wrapper around one int count.
 */
package app.model;

public class Counter {
    public int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
