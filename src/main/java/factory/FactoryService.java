package factory;

import java.util.UUID;

/**
 * The factory service of the car's mainboard.
 */
public class FactoryService extends gatt.GattService {
    public FactoryService() {
        characteristics.put(FactoryCharacteristic.CHARACTERISTIC_UUID, FactoryCharacteristic.class);
    }

    @Override
    public UUID getUuid() {
        return FactoryUuids.SERVICE_UUID;
    }
}
