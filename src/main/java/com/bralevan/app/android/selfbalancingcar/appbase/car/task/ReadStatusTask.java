/*
 * Reads the status characteristic of the main service with error code 100223 and returns the
 * parsed result as a StatusCharacteristic. That result is null before any read has been parsed.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;
import ble.BleUuids;
import profile.StatusCharacteristic;

public class ReadStatusTask extends ReadCharacteristicTask {

    public ReadStatusTask() {
        super(BleUuids.SERVICE_UUID, StatusCharacteristic.STATUS_UUID, 100223);
    }

    @Override
    public String getTaskName() {
        return ReadStatusTask.class.getSimpleName();
    }

    public StatusCharacteristic getStatus() {
        return (StatusCharacteristic) parsedData;
    }

}
