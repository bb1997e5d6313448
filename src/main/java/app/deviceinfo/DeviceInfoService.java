/*
 * Maps the four characteristics of the device information service to their classes by UUID: three
 * revision strings and the system ID.
 */
package app.deviceinfo;

import java.util.UUID;

import ble.BleUuids;

/**
 * The standard Device Information Service.
 */
public class DeviceInfoService extends gatt.GattService {
    public static final UUID ID = BleUuids.DEVICE_INFO_SERVICE_UUID;

    public DeviceInfoService() {
        characteristics.put(HardwareRevisionCharacteristic.ID, HardwareRevisionCharacteristic.class);
        characteristics.put(FirmwareRevisionCharacteristic.ID, FirmwareRevisionCharacteristic.class);
        characteristics.put(DeviceInfoCharacteristic.ID, DeviceInfoCharacteristic.class);
        // The system ID entry holds raw bytes rather than text.
        characteristics.put(StatusCharacteristic.ID, StatusCharacteristic.class);
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
