package profile;

import java.util.UUID;

import app.command.Command;
import ble.BleUuids;

/**
 * Setting commands written without response: the frame of the command set last.
 */
public class SettingsCharacteristic extends gatt.GattCharacteristic {
    public static final UUID SETTINGS_UUID = BleUuids.SETTINGS_UUID;

    public Command command;

    public void setCommand(Command command) {
        this.command = command;
    }

    @Override
    public byte[] toBytes() {
        return command == null ? data : command.toBytes();
    }

    @Override
    public UUID getUuid() {
        return SETTINGS_UUID;
    }
}
