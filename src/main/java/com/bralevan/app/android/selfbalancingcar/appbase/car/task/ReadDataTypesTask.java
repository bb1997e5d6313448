/*
 * Requests two data types from the device in turn, both built from the same BytePair and the
 * device parser. DATA_TYPE_1 runs as state 0 and DATA_TYPE_2 as state 1. Success of the second
 * reports success. An error in either step maps to that step's own code: 100242 for the first and
 * 100243 for the second.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;
import app.util.BytePair;

public class ReadDataTypesTask extends StateTask {

    public final BytePair bytePair;

    public ReadDataTypesTask(BytePair bytePair) {
        this.bytePair = bytePair;
    }

    @Override
    public void onError(int error) {
        // The sub-task's error value is discarded, and only the step that failed decides the code.
        switch (state) {
        case 0:
            callback.onError(100242);
            break;
        case 1:
            callback.onError(100243);
            break;
        default:
            break;
        }
    }

    @Override
    public String getTaskName() {
        return ReadDataTypesTask.class.getSimpleName();
    }

    @Override
    public void onSuccess() {
        switch (state) {
        case 0:
            runTaskWithState(DataRequestTask.create(device.getParser(), bytePair, DataRequestTask.DataType.DATA_TYPE_2), 1);
            break;
        case 1:
            callback.onSuccess();
            break;
        default:
            break;
        }
    }

    @Override
    public void execute() {
        runTaskWithState(DataRequestTask.create(device.getParser(), bytePair, DataRequestTask.DataType.DATA_TYPE_1), 0);
    }

}
