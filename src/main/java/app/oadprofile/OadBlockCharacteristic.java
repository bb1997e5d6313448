package app.oadprofile;

import java.util.UUID;

import app.util.AppEnvironment;
import ble.BleUuids;

/**
 * Image block. Written: 2-byte block index, low byte first, and 16 bytes of the image. Notified:
 * the index of the block the device expects next, low byte first.
 */
public class OadBlockCharacteristic extends gatt.GattCharacteristic {
    public static final UUID ID = BleUuids.OAD_BLOCK_UUID;

    public static UUID characteristicId() {
        return ID;
    }

    public short getExpectedBlock() {
        return AppEnvironment.bytesToShort(data[1], data[0]);
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
