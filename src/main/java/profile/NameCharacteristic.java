/*
 * Keeps the device name: parse() decodes the whole value as UTF-8, or sets name to null when there
 * is no value.
 */
package profile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import ble.BleUuids;

/**
 * The device name in UTF-8.
 */
public class NameCharacteristic extends gatt.GattCharacteristic {
    public static final UUID ID = BleUuids.NAME_UUID;

    public String name;

    @Override
    public void parse() {
        name = data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public String getName() {
        return name;
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
