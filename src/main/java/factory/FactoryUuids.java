package factory;

import java.util.UUID;

import ble.BleUuids;

/**
 * The factory service of the car's mainboard.
 */
public final class FactoryUuids {
    public static final UUID SERVICE_UUID = BleUuids.FACTORY_SERVICE_UUID;

    private FactoryUuids() {
    }
}
