package app.mainboard;

import java.util.UUID;

import ble.BleUuids;
import factory.FactoryCharacteristic;

/**
 * The factory service: factory settings and the mainboard firmware update, YModem frames written
 * to the block characteristic and the mainboard's answers notified on the notify characteristic.
 */
public class MainboardOadService extends gatt.GattService {
    public static final UUID ID = BleUuids.MAINBOARD_OAD_SERVICE_UUID;

    public MainboardOadService() {
        characteristics.put(MainboardOadBlockCharacteristic.ID, MainboardOadBlockCharacteristic.class);
        characteristics.put(MainboardOadNotifyCharacteristic.ID, MainboardOadNotifyCharacteristic.class);
        characteristics.put(FactoryCharacteristic.CHARACTERISTIC_UUID, FactoryCharacteristic.class);
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
