/*
 * Reads the model-and-version characteristic of the main service, with error code 100202, and
 * returns the parsed result.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;
import ble.BleUuids;
import profile.ModelAndVersionCharacteristic;

/**
 * 读取车型和版本号
 * 
 */
public class ReadModelAndVersionTask extends ReadCharacteristicTask {

    public ReadModelAndVersionTask() {
        super(BleUuids.SERVICE_UUID, ModelAndVersionCharacteristic.MODEL_AND_VERSION_UUID, 100202);
    }

    @Override
    public String getTaskName() {
        return "ReadModelAndVersionTask";
    }

    public ModelAndVersionCharacteristic getModelAndVersion() {
        // Null until a read has been parsed. The cast throws if the parser produced any other
        // characteristic type.
        return (ModelAndVersionCharacteristic) parsedData;
    }

}
