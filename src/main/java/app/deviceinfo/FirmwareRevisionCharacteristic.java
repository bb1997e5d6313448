/*
 * The firmware revision characteristic, decoded as a UTF-8 string by RevisionCharacteristic.
 */
package app.deviceinfo;

import java.util.UUID;

import ble.BleUuids;

/**
 * Firmware revision string (0x2A26).
 */
public class FirmwareRevisionCharacteristic extends RevisionCharacteristic {
    public static final UUID ID = BleUuids.FIRMWARE_REVISION_UUID;

    @Override
    public UUID getUuid() {
        return ID;
    }
}
