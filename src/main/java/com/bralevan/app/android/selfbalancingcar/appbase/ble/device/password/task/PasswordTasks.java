/*
 * Builds write tasks for the user password command and defines the write task type that
 * AdminPasswordTasks also uses.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;

import gatt.CharacteristicParser;
import gatt.GattCharacteristic;
import profile.DeviceService;

/**
 * Write tasks for the user password command.
 */
public class PasswordTasks {
    public static Task create(CharacteristicParser parser, String password, PasswordCommand.Operation operation) {
        // The cast throws ClassCastException if another type is registered under this ID in the
        // device service.
        PasswordCommand request = (PasswordCommand) parser.getService(DeviceService.ID).getCharacteristic(PasswordCommand.ID);
        // With no new password, VERIFY of "1234" encodes as 5 bytes, [1,'1','2','3','4'].
        request.set(operation, password, null);
        return new PasswordWriteTask(request, 100108);
    }

    /**
     * Differs from WriteCharacteristicTask only in its name, so user and admin password writes
     * both log as PasswordWriteTask and are told apart by the characteristic they carry.
     */
    public static class PasswordWriteTask extends WriteCharacteristicTask {
        public PasswordWriteTask(GattCharacteristic request, int errorCode) {
            super(request, errorCode);
        }

        @Override
        public String getTaskName() {
            return "PasswordWriteTask";
        }
    }
}
