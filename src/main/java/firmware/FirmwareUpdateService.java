/*
 * Registers the update-mode characteristic under this service's UUID, so the parser and
 * getCharacteristic can create FirmwareUpdateCharacteristic instances for it.
 */
package firmware;

import java.util.UUID;

import ble.BleUuids;

/**
 * Puts the car's BLE module into firmware update mode.
 */
public class FirmwareUpdateService extends gatt.GattService {
    public static final UUID SERVICE_UUID = BleUuids.FIRMWARE_UPDATE_SERVICE_UUID;

    public FirmwareUpdateService() {
        characteristics.put(FirmwareUpdateCharacteristic.CHARACTERISTIC_UUID, FirmwareUpdateCharacteristic.class);
    }

    @Override
    public UUID getUuid() {
        return SERVICE_UUID;
    }
}
