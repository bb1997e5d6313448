package app.oadprofile;

import java.util.UUID;

import ble.BleUuids;

/**
 * The TI OAD service of the BLE module: image identify and image block.
 */
public class OadService extends gatt.GattService {
    public static final UUID ID = BleUuids.OAD_SERVICE_UUID;

    public OadService() {
        characteristics.put(OadIdentifyCharacteristic.ID, OadIdentifyCharacteristic.class);
        characteristics.put(OadBlockCharacteristic.ID, OadBlockCharacteristic.class);
    }

    public static UUID serviceId() {
        return ID;
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
