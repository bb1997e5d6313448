/*
 * Characteristic that only writes: toBytes encodes the enabled flag into a two-byte value, and
 * parse ignores incoming data.
 */
package app.ble;

import java.util.UUID;

public class ControlCharacteristic extends gatt.GattCharacteristic {
    public static final UUID SERVICE_UUID = UUID.fromString("0001E105-A37D-E411-BEDB-50ED7800A5A5");

    public boolean enabled;

    @Override
    public void parse() {
    }

    @Override
    public byte[] toBytes() {
        // A new array is zero-filled, so a disabled control sends {0x00, 0x00}.
        byte[] value = new byte[2];
        if (enabled) {
            // Enabled sets only the top bit of byte 0, giving {0x80, 0x00}.
            value[0] |= 0x80;
        }

        return value;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public UUID getUuid() {
        return SERVICE_UUID;
    }
}
