package service;

import java.util.UUID;

import ble.BleUuids;

/**
 * Notified acknowledgements of writes.
 */
public class WriteResponseCharacteristic extends gatt.GattCharacteristic {
    public static final UUID CHARACTERISTIC_UUID = BleUuids.WRITE_RESPONSE_UUID;

    @Override
    public UUID getUuid() {
        return CHARACTERISTIC_UUID;
    }
}
