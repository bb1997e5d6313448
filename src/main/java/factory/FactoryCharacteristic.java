package factory;

import java.util.UUID;

import ble.BleUuids;

/**
 * Factory settings of the car, in the factory service.
 */
public class FactoryCharacteristic extends FactorySettings {
    public static final UUID CHARACTERISTIC_UUID = BleUuids.FACTORY_UUID;

    /**
     * Sets the value that restores the factory settings when written.
     */
    public void prepare() {
        restoreRequested = true;
    }

    @Override
    public UUID getUuid() {
        return CHARACTERISTIC_UUID;
    }
}
