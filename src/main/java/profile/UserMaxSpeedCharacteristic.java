package profile;

import java.util.UUID;

import app.util.AppEnvironment;
import ble.BleUuids;

/**
 * The user's speed settings: user top speed, power gear and limit speed, each in hundredths, two
 * bytes low byte first.
 */
public class UserMaxSpeedCharacteristic extends gatt.GattCharacteristic {
    public static final UUID USER_MAX_SPEED_UUID = BleUuids.USER_MAX_SPEED_UUID;

    public float userMaxSpeed;
    public float powerGear;
    public float limitSpeed;

    @Override
    public void parse() {
        if (data == null || data.length < 6) {
            return;
        }
        userMaxSpeed = AppEnvironment.bytesToInt(data[1], data[0]) / 100f;
        powerGear = AppEnvironment.bytesToInt(data[3], data[2]) / 100f;
        limitSpeed = AppEnvironment.bytesToInt(data[5], data[4]) / 100f;
    }

    public float getUserMaxSpeed() {
        return userMaxSpeed;
    }

    public float getPowerGear() {
        return powerGear;
    }

    public float getLimitSpeed() {
        return limitSpeed;
    }

    @Override
    public UUID getUuid() {
        return USER_MAX_SPEED_UUID;
    }
}
