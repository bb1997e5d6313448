/*
 * Tags an arbitrary data object with an int kind; data starts null until setData.
 */
package app.model;

public class ItemHolder {
    public int kind;
    public Object data;

    public ItemHolder(int kind) {
        this.kind = kind;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getKind() {
        return kind;
    }
}
