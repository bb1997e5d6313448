/*
 * Reads the user max-speed characteristic of the main service with error code 100203 and returns
 * the parsed result.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;
import ble.BleUuids;
import profile.UserMaxSpeedCharacteristic;

/**
 * The cast in getUserMaxSpeed throws if the parser produced another type.
 */
public class ReadUserMaxSpeedTask extends ReadCharacteristicTask {

    public ReadUserMaxSpeedTask() {
        super(BleUuids.SERVICE_UUID, UserMaxSpeedCharacteristic.USER_MAX_SPEED_UUID, 100203);
    }

    @Override
    public String getTaskName() {
        return "ReadUserMaxSpeedTask";
    }

    public UserMaxSpeedCharacteristic getUserMaxSpeed() {
        return (UserMaxSpeedCharacteristic) parsedData;
    }

}
