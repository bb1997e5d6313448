package profile;

import java.util.UUID;

import ble.BleUuids;

/**
 * One byte: non-zero when the password is set on the device.
 */
public class SuperPasswordCharacteristic extends gatt.GattCharacteristic {
    public static final UUID ID = BleUuids.SUPER_PASSWORD_UUID;

    public boolean enabled;

    @Override
    public void parse() {
        enabled = data != null && data.length > 0 && data[0] != 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
