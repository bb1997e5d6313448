/*
 * Reads the COMPONENT_STATE characteristic of the BleUuids service, failing with error code
 * 100201, and exposes the parsed value through getState.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import ble.BleUuids;
import uuid.SpeedSettingRangeCharacteristic;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;

public class ReadComponentStateTask extends ReadCharacteristicTask {
    public ReadComponentStateTask() {
        super(BleUuids.SERVICE_UUID, SpeedSettingRangeCharacteristic.COMPONENT_STATE, 100201);
    }

    @Override
    public String getTaskName() {
        return "ReadComponentStateTask";
    }

    public SpeedSettingRangeCharacteristic getState() {
        // The cast throws ClassCastException if parsedData holds some other type.
        return (SpeedSettingRangeCharacteristic) parsedData;
    }

}
