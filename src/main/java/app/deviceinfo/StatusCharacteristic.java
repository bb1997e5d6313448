/*
 * Gives access to the system ID characteristic's bytes, left unparsed.
 */
package app.deviceinfo;

import java.util.UUID;

import ble.BleUuids;

/**
 * System ID (0x2A23): the raw bytes.
 */
public class StatusCharacteristic extends gatt.GattCharacteristic {
    public static final UUID ID = BleUuids.SYSTEM_ID_UUID;

    public byte[] getValue() {
        // Returns the stored array itself, not a copy.
        return data;
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
