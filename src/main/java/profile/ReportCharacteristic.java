package profile;

import java.util.UUID;

import app.command.Command;
import app.command.CommandFactory;
import ble.BleUuids;

/**
 * Reports the car sends on its own: one frame [code, payload...] per notification.
 */
public class ReportCharacteristic extends gatt.GattCharacteristic {
    public static final UUID REPORT_UUID = BleUuids.REPORT_UUID;

    /**
     * The report in the last notification, or null when its code is unknown or it does not parse.
     */
    public Command getCommand() {
        return CommandFactory.createCommand(data);
    }

    @Override
    public UUID getUuid() {
        return REPORT_UUID;
    }
}
