package service;

import java.util.UUID;

import ble.BleUuids;

/**
 * The power state notified when it changes, in the layout of StateCharacteristic.
 */
public class PowerOnStateCharacteristic extends profile.StateCharacteristic {
    public static final UUID CHARACTERISTIC_UUID = BleUuids.POWER_ON_STATE_UUID;

    @Override
    public UUID getUuid() {
        return CHARACTERISTIC_UUID;
    }
}
