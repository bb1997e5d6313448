package uuid;

import java.util.UUID;

import app.util.AppEnvironment;
import ble.BleUuids;

/**
 * The component state: the speed setting range (minimum and maximum) and the saved speed, each in
 * hundredths, two bytes low byte first.
 */
public class SpeedSettingRangeCharacteristic extends gatt.GattCharacteristic {
    public static final UUID COMPONENT_STATE = BleUuids.COMPONENT_STATE_UUID;

    public float minSpeed;
    public float maxSpeed;
    public float savedSpeed;

    @Override
    public void parse() {
        if (data == null || data.length < 6) {
            return;
        }
        minSpeed = AppEnvironment.bytesToInt(data[1], data[0]) / 100f;
        maxSpeed = AppEnvironment.bytesToInt(data[3], data[2]) / 100f;
        savedSpeed = AppEnvironment.bytesToInt(data[5], data[4]) / 100f;
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getSavedSpeed() {
        return savedSpeed;
    }

    @Override
    public UUID getUuid() {
        return COMPONENT_STATE;
    }
}
