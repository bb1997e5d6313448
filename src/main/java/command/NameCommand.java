/*
 * Carries a new device name and writes it as its UTF-8 bytes alone, with no length prefix or
 * terminator.
 */
package command;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import ble.BleUuids;

/**
 * Renames the device: the new name in UTF-8.
 */
public class NameCommand extends gatt.GattCharacteristic {
    public static final UUID ID = BleUuids.NAME_COMMAND_UUID;

    public String name;

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public byte[] toBytes() {
        // name must be set before this call; a null name throws here.
        return name.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
