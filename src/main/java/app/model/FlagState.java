/*
 * Pairs an int code, given to the constructor, with an enabled flag that starts false.
 */
package app.model;

public class FlagState {
    public boolean enabled;
    public int code;

    public FlagState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns this so construction and enabling can be chained.
     */
    public FlagState setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
