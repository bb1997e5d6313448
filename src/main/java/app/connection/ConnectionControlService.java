/*
 * Registers one characteristic so that its UUID maps to ConnectionControlCharacteristic.
 */
package app.connection;

import java.util.UUID;

import ble.BleUuids;

/**
 * The TI connection control service.
 */
public class ConnectionControlService extends gatt.GattService {
    public static final UUID ID = BleUuids.CONNECTION_CONTROL_SERVICE_UUID;

    public ConnectionControlService() {
        characteristics.put(ConnectionControlCharacteristic.ID, ConnectionControlCharacteristic.class);
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
