/*
 * Reads the state characteristic of the main service, with error code 100222, and exposes whether
 * the device is in standby.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import android.bluetooth.BluetoothGattCharacteristic;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;
import ble.BleUuids;
import profile.StateCharacteristic;

public class ReadDeviceStandbyStateTask extends ReadCharacteristicTask {

    public ReadDeviceStandbyStateTask() {
        super(BleUuids.SERVICE_UUID, StateCharacteristic.STATE_UUID, 100222);
    }

    @Override
    public String getTaskName() {
        return "ReadDeviceStandbyStateTask";
    }

    public boolean isStandby() {
        // With no parsed data, for example when the read was skipped below, the device counts as
        // standby.
        if (parsedData == null) {
            return true;
        }
        return ((StateCharacteristic) parsedData).isStandby();
    }

    @Override
    public void execute() {

        BluetoothGattCharacteristic characteristic = device.getConnector().getService(BleUuids.SERVICE_UUID).getCharacteristic(StateCharacteristic.STATE_UUID);
        // If the connector's service has no state characteristic, the task succeeds without
        // reading, and this call does not set parsedData.
        if (characteristic != null) {
            device.getConnector().readCharacteristic(characteristic);
        } else {
            callback.onSuccess();
        }

    }

}
