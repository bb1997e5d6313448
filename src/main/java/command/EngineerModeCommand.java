/*
 * Encodes the engineer-mode switch as a single-byte write. disable() clears the flag, so the next
 * toBytes gives {0}; a set flag gives {1}.
 */
package command;

import java.util.UUID;

import ble.BleUuids;

/**
 * Switches engineer mode: one byte, 1 on and 0 off.
 */
public class EngineerModeCommand extends gatt.GattCharacteristic {
    public static final UUID ID = BleUuids.ENGINEER_MODE_COMMAND_UUID;

    public boolean enabled;

    public void disable() {
        enabled = false;
    }

    @Override
    public byte[] toBytes() {
        return new byte[]{(byte) (enabled ? 1 : 0)};
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
