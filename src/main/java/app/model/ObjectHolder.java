/*
 * Carries an untyped payload labelled with an int type given at construction; the payload starts
 * null.
 */
package app.model;

public class ObjectHolder {
    public Object payload;
    public int type;

    public ObjectHolder(int type) {
        this.type = type;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public int getType() {
        return type;
    }
}
