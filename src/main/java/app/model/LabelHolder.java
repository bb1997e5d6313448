/*
 * Wraps one String set in the constructor and read through getValue.
 */
package app.model;

public class LabelHolder {

    public String value;

    public LabelHolder(String value) {

        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
