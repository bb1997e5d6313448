/*
 * Reads the power state: parse() keeps the first byte as an unsigned flag value, and isPowerOn and
 * isStandby test bits 0 and 1 of it.
 */
package profile;

import java.util.UUID;

import ble.BleUuids;

/**
 * The car's power state: one flag byte, bit 0 powered on, bit 1 standby.
 */
public class StateCharacteristic extends gatt.GattCharacteristic {
    public static final UUID STATE_UUID = BleUuids.STATE_UUID;

    public int flags;

    @Override
    public void parse() {
        // Null or empty data resets flags to 0, so both tests read false; a byte of 0x03 reads as
        // powered on and in standby at once.
        flags = data != null && data.length > 0 ? data[0] & 0xFF : 0;
    }

    public boolean isPowerOn() {
        return (flags & 0x01) != 0;
    }

    public boolean isStandby() {
        return (flags & 0x02) != 0;
    }

    @Override
    public UUID getUuid() {
        return STATE_UUID;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(powerOn=" + isPowerOn() + ", standby=" + isStandby() + ")";
    }
}
