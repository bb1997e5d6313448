/*
 * Sets the user password with the SET operation on the user password command, building the request
 * from the device's parser when the task runs.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadDataTask;

import gatt.GattCharacteristic;
import profile.DeviceService;

/**
 * Sets the user password on a device that has none.
 */
public class SetPasswordTask extends ReadDataTask {
    public String password;

    public SetPasswordTask(String password) {
        this.password = password;
    }

    @Override
    public GattCharacteristic createRequest() {
        PasswordCommand request = (PasswordCommand) device.getParser().getService(DeviceService.ID).getCharacteristic(PasswordCommand.ID);
        // No new password, so "1234" encodes as 5 bytes, [2,'1','2','3','4'].
        request.set(PasswordCommand.Operation.SET, password, null);
        return request;
    }

    @Override
    public int getErrorCode() {
        // SetSuperPasswordTask reports the same code, so the task name is what tells the two
        // apart.
        return 100114;
    }

    @Override
    public String getTaskName() {
        return "SetPasswordTask";
    }
}
