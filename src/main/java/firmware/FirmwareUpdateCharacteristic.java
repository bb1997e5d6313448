/*
 * Ties the one-byte update-mode flag to its UUID. enterUpdateMode sets the flag, so the next
 * toBytes gives {1}.
 */
package firmware;

import java.util.UUID;

import ble.BleUuids;

public class FirmwareUpdateCharacteristic extends FirmwareUpdateState {
    public static final UUID CHARACTERISTIC_UUID = BleUuids.FIRMWARE_UPDATE_UUID;

    public void enterUpdateMode() {
        updateMode = true;
    }

    @Override
    public UUID getUuid() {
        return CHARACTERISTIC_UUID;
    }
}
