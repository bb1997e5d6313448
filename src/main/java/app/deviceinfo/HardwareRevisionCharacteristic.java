/*
 * The hardware revision characteristic, decoded as a UTF-8 string by RevisionCharacteristic.
 */
package app.deviceinfo;

import java.util.UUID;

import ble.BleUuids;

/**
 * Hardware revision string (0x2A27).
 */
public class HardwareRevisionCharacteristic extends RevisionCharacteristic {
    public static final UUID ID = BleUuids.HARDWARE_REVISION_UUID;

    @Override
    public UUID getUuid() {
        return ID;
    }
}
