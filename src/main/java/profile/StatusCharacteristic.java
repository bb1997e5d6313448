package profile;

import java.util.UUID;

import app.command.WorkModeCommand;
import ble.BleUuids;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar.WorkMode;

/**
 * The car's status: the work mode byte (as in report 0x16), a flag byte (bit 0 locked, bit 1 head
 * light, bit 2 handlebar light, bit 3 high beam) and the battery percentage.
 */
public class StatusCharacteristic extends gatt.GattCharacteristic {
    public static final UUID STATUS_UUID = BleUuids.STATUS_UUID;

    public byte workMode;
    public int flags;
    public int batteryPercent;

    @Override
    public void parse() {
        if (data == null || data.length < 3) {
            return;
        }
        workMode = data[0];
        flags = data[1] & 0xFF;
        batteryPercent = data[2] & 0xFF;
    }

    public WorkMode getWorkMode() {
        WorkModeCommand command = new WorkModeCommand();
        command.parse(new byte[]{WorkModeCommand.COMMAND_CODE, workMode});
        return command.getWorkMode();
    }

    public boolean isLocked() {
        return (flags & 0x01) != 0;
    }

    public boolean isHeadLight() {
        return (flags & 0x02) != 0;
    }

    public boolean isHandlebarLight() {
        return (flags & 0x04) != 0;
    }

    public boolean isHighBeam() {
        return (flags & 0x08) != 0;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    @Override
    public UUID getUuid() {
        return STATUS_UUID;
    }
}
