/*
 * Wraps one String set in the constructor and read through getValue.
 */
package app.model;

public class TagHolder {

    public String value;

    public TagHolder(String value) {

        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
