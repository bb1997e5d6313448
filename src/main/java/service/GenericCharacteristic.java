package service;

import java.util.UUID;

import ble.BleUuids;

/**
 * Generic data exchange with the car: requests written, data notified.
 */
public class GenericCharacteristic extends gatt.GattCharacteristic {
    public static final UUID CHARACTERISTIC_UUID = BleUuids.GENERIC_UUID;

    @Override
    public UUID getUuid() {
        return CHARACTERISTIC_UUID;
    }
}
