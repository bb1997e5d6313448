package app.deviceinfo;

import java.nio.charset.StandardCharsets;

/**
 * A revision string of the Device Information Service, UTF-8.
 */
public abstract class RevisionCharacteristic extends gatt.GattCharacteristic {
    public String value;

    @Override
    public void parse() {
        value = data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public String getValue() {
        return value;
    }
}
