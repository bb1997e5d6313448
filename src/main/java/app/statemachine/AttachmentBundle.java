package app.statemachine;

import java.util.HashMap;

/**
 * Named values carried in Message.obj between the device, its states and its tasks.
 */
public class AttachmentBundle {
    public final HashMap<String, Object> values = new HashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return "AttachmentBundle" + values;
    }
}
