/*
 * Builds a GATT service whose inherited characteristics map links each characteristic UUID to the
 * class that handles it, filled once as the object is constructed.
 */
package app.ble;

import java.util.UUID;

public class CharacteristicRegistry extends gatt.GattService {
    public static final UUID SERVICE_UUID = UUID.fromString("0001E100-A37D-E411-BEDB-50ED7800A5A5");

    public CharacteristicRegistry() {
        // Filling the map here means every new registry already holds all six entries before any
        // caller can look one up.
        registerCharacteristics();
    }

    private void registerCharacteristics() {
        // Each key is that class's own SERVICE_UUID constant, and all six differ, so no entry
        // overwrites another.
        characteristics.put(TelemetryCharacteristic.SERVICE_UUID, TelemetryCharacteristic.class);
        characteristics.put(LockStateCharacteristic.SERVICE_UUID, LockStateCharacteristic.class);
        characteristics.put(SpeedCharacteristic.SERVICE_UUID, SpeedCharacteristic.class);
        characteristics.put(ErrorCharacteristic.SERVICE_UUID, ErrorCharacteristic.class);
        characteristics.put(ControlCharacteristic.SERVICE_UUID, ControlCharacteristic.class);
        characteristics.put(ModeCharacteristic.SERVICE_UUID, ModeCharacteristic.class);
    }

    @Override
    public UUID getUuid() {
        // The service's own identifier, separate from the six characteristic keys.
        return SERVICE_UUID;
    }
}
