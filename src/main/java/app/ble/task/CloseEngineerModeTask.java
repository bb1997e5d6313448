/*
 * Wraps the main service's EngineerModeCommand characteristic, after disable() is called on it, in
 * a characteristic write task whose error code is 100121.
 */
package app.ble.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;

import command.EngineerModeCommand;
import command.Services;
import gatt.CharacteristicParser;
import gatt.GattCharacteristic;

public class CloseEngineerModeTask extends WriteCharacteristicTask {

    public CloseEngineerModeTask(GattCharacteristic request) {
        super(request, 100121);
    }

    public static Task create(CharacteristicParser client) {
        // The cast requires the characteristic under EngineerModeCommand.ID to be an
        // EngineerModeCommand.
        EngineerModeCommand request = (EngineerModeCommand) client.getService(Services.MAIN).getCharacteristic(EngineerModeCommand.ID);
        request.disable();
        return new CloseEngineerModeTask(request);
    }

    @Override
    public String getTaskName() {
        return "CloseEngineerModeTask";
    }
}
