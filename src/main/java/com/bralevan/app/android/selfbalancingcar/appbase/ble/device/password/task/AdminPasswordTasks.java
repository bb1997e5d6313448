/*
 * Builds a write task for the admin password command by filling the admin characteristic from the
 * parser's device service with the given operation and password.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;

import gatt.CharacteristicParser;
import profile.DeviceService;

/**
 * Write tasks for the admin password command.
 */
public class AdminPasswordTasks {
    public static Task create(CharacteristicParser parser, String password, PasswordCommand.Operation operation) {
        // The cast throws ClassCastException if the service returns some other type for this ID.
        AdminPasswordCommand request = (AdminPasswordCommand) parser.getService(DeviceService.ID).getCharacteristic(AdminPasswordCommand.ID);
        // A null new password makes toBytes emit only the operation code and the ASCII password,
        // with no separator byte.
        request.set(operation, password, null);
        return new PasswordTasks.PasswordWriteTask(request, 100108);
    }
}
