/*
 * Replaces the user password by filling the PasswordCommand characteristic from the device's
 * parser with a CHANGE operation that carries both the old and the new password.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadDataTask;

import gatt.GattCharacteristic;
import profile.DeviceService;

/**
 * Replaces the user password: the old one, then the new one.
 */
public class ChangePasswordTask extends ReadDataTask {
    public String password;
    public String newPassword;

    public ChangePasswordTask(String password, String newPassword) {
        this.password = password;
        this.newPassword = newPassword;
    }

    @Override
    public GattCharacteristic createRequest() {
        // device is inherited from ReadDataTask; the request is built only when the task runs, not
        // at construction.
        PasswordCommand request = (PasswordCommand) device.getParser().getService(DeviceService.ID).getCharacteristic(PasswordCommand.ID);
        // Because newPassword is set, toBytes leaves a zero byte between the two passwords:
        // changing "abc" to "xy" gives 7 bytes, [3,'a','b','c',0,'x','y'].
        request.set(PasswordCommand.Operation.CHANGE, password, newPassword);
        return request;
    }

    @Override
    public int getErrorCode() {
        // Reported as this task's error code when it fails.
        return 100110;
    }

    @Override
    public String getTaskName() {
        return "ChangePasswordTask";
    }
}
