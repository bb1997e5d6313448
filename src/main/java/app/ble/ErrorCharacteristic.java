/*
 * Characteristic bound to its UUID constant; parse is empty, so received data is not decoded.
 */
package app.ble;

import java.util.UUID;

public class ErrorCharacteristic extends gatt.GattCharacteristic {
    public static final UUID SERVICE_UUID = UUID.fromString("0001E104-A37D-E411-BEDB-50ED7800A5A5");

    @Override
    public void parse() {

    }

    @Override
    public UUID getUuid() {
        return SERVICE_UUID;
    }
}
