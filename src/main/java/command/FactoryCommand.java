package command;

import java.util.UUID;

import ble.BleUuids;

/**
 * Switches the module's factory mode: one byte, 1 on and 0 off.
 */
public class FactoryCommand extends gatt.GattCharacteristic {
    public static final UUID ID = BleUuids.FACTORY_COMMAND_UUID;

    public boolean enabled;

    public void enable() {
        enabled = true;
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
