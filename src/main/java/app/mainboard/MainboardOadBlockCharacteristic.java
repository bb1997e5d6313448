package app.mainboard;

import java.util.UUID;

import ble.BleUuids;

/**
 * A chunk of at most 16 bytes of a YModem frame, written as it is.
 */
public class MainboardOadBlockCharacteristic extends gatt.GattCharacteristic {
    public static final UUID ID = BleUuids.MAINBOARD_OAD_BLOCK_UUID;

    @Override
    public UUID getUuid() {
        return ID;
    }
}
