package app.mainboard;

import java.util.UUID;

import ble.BleUuids;

/**
 * The mainboard's YModem answers (ACK 0x06, 'C' 0x43, ...), notified as they come.
 */
public class MainboardOadNotifyCharacteristic extends gatt.GattCharacteristic {
    public static final UUID ID = BleUuids.MAINBOARD_OAD_NOTIFY_UUID;

    @Override
    public UUID getUuid() {
        return ID;
    }
}
