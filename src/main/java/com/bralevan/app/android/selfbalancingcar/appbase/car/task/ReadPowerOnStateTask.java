/*
 * Reads the state characteristic of the main service with error code 100229. It returns the parsed
 * result as a StateCharacteristic, which is null before any read has been parsed.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;
import ble.BleUuids;
import profile.StateCharacteristic;

public class ReadPowerOnStateTask extends ReadCharacteristicTask {

    public ReadPowerOnStateTask() {
        super(BleUuids.SERVICE_UUID, StateCharacteristic.STATE_UUID, 100229);
    }

    @Override
    public String getTaskName() {
        return "ReadPowerOnStateTask";
    }

    public StateCharacteristic getCharacteristicState() {
        return (StateCharacteristic) parsedData;
    }

}
