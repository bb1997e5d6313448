/*
 * Reads a characteristic of the registry's service with error code 100231 and returns the parsed
 * result as a TelemetryCharacteristic.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;
import app.ble.CharacteristicRegistry;
import app.ble.TelemetryCharacteristic;

public class ReadProgrammableLedInfoTask extends ReadCharacteristicTask {

    public ReadProgrammableLedInfoTask() {
        // TelemetryCharacteristic.SERVICE_UUID is passed in the characteristic position here.
        super(CharacteristicRegistry.SERVICE_UUID, TelemetryCharacteristic.SERVICE_UUID, 100231);
    }

    @Override
    public String getTaskName() {
        return "ReadProgrammableLedInfoTask";
    }

    public TelemetryCharacteristic getTelemetry() {
        return (TelemetryCharacteristic) parsedData;
    }
}
