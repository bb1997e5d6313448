/*
 * Sends the user password to the module with the SEND operation, building the request from the
 * device's parser when the task runs.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadDataTask;

import gatt.GattCharacteristic;
import profile.DeviceService;

/**
 * Passes a verified user password on to the device.
 */
public class SendPasswordTask extends ReadDataTask {
    public String password;

    public SendPasswordTask(String password) {
        this.password = password;
    }

    @Override
    public GattCharacteristic createRequest() {
        PasswordCommand request = (PasswordCommand) device.getParser().getService(DeviceService.ID).getCharacteristic(PasswordCommand.ID);
        // SEND takes no new password, so "1234" encodes as 5 bytes, [4,'1','2','3','4'].
        request.set(PasswordCommand.Operation.SEND, password, null);
        return request;
    }

    @Override
    public int getErrorCode() {
        // Reported as this task's error code when it fails.
        return 100112;
    }

    @Override
    public String getTaskName() {
        return "SendPasswordTask";
    }
}
