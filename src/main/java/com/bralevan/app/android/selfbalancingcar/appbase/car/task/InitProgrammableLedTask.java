/*
 * Prepares the programmable LED feature: when the connector exposes the CharacteristicRegistry
 * service, a ReadProgrammableLedInfoTask runs as a sub-task through runTaskWithState, and
 * getResult hands back its telemetry. isAvailable tells callers whether the service was found.
 * Sub-task success is passed straight on, and any error code is replaced by 100232.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.ble.CharacteristicRegistry;
import app.ble.TelemetryCharacteristic;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;

public class InitProgrammableLedTask extends StateTask {
    /**
     * Starts true, and only the missing-service branch of execute clears it.
     */
    public boolean available = true;

    @Override
    public String getTaskName() {
        return "InitProgrammableLedTask";
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }

    @Override
    public void onError(int code) {
        callback.onError(100232);
    }

    @Override
    public void execute() {
        // Devices without the programmable LED service finish at once, marked as unavailable.
        if (device.getConnector().getService(CharacteristicRegistry.SERVICE_UUID) == null) {
            available = false;
            callback.onSuccess();
            return;
        }
        ReadProgrammableLedInfoTask task = new ReadProgrammableLedInfoTask();
        runTaskWithState(task, 0);
    }

    public TelemetryCharacteristic getResult() {
        ReadProgrammableLedInfoTask task = (ReadProgrammableLedInfoTask) subTask;
        return task.getTelemetry();
    }

    public boolean isAvailable() {
        return available;
    }
}
