/*
 * Wraps one String set at construction and read through getValue.
 */
package app.model;

public class StringValue {
    public String value;

    public StringValue(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
