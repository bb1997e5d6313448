/*
 * Sets the admin password with the SET operation, writing to the admin password command
 * characteristic instead of the user one.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadDataTask;

import gatt.GattCharacteristic;
import profile.DeviceService;

/**
 * Sets the admin (super) password.
 */
public class SetSuperPasswordTask extends ReadDataTask {
    public String password;

    public SetSuperPasswordTask(String password) {
        this.password = password;
    }

    @Override
    public GattCharacteristic createRequest() {
        // Only the characteristic differs from SetPasswordTask; the byte layout from
        // PasswordCommand.toBytes is the same, for example [2,'1','2','3','4'] for "1234".
        AdminPasswordCommand request = (AdminPasswordCommand) device.getParser().getService(DeviceService.ID).getCharacteristic(AdminPasswordCommand.ID);
        request.set(PasswordCommand.Operation.SET, password, null);
        return request;
    }

    @Override
    public int getErrorCode() {
        // Shared with SetPasswordTask, so a failure is traced by task name rather than by code.
        return 100114;
    }

    @Override
    public String getTaskName() {
        return "SetSuperPasswordTask";
    }
}
