/*
 * The software revision characteristic, decoded as a UTF-8 string by RevisionCharacteristic.
 */
package app.deviceinfo;

import java.util.UUID;

import ble.BleUuids;

/**
 * Software revision string (0x2A28).
 */
public class DeviceInfoCharacteristic extends RevisionCharacteristic {
    public static final UUID ID = BleUuids.SOFTWARE_REVISION_UUID;

    @Override
    public UUID getUuid() {
        return ID;
    }
}
