/*
 * Holds two Strings set together in the constructor; the fields are not final, so they can be
 * reassigned.
 */
package app.model;

public class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
