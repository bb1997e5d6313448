/*
 * Builds a characteristic write task that sends the main service's FactoryCommand after enable()
 * is called on it; failures carry error code 100119.
 */
package app.ble.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;

import command.FactoryCommand;
import command.Services;
import gatt.CharacteristicParser;
import gatt.GattCharacteristic;

public class WriteFactoryCommandTask extends WriteCharacteristicTask {

    public WriteFactoryCommandTask(GattCharacteristic request) {
        super(request, 100119);
    }

    public static Task create(CharacteristicParser client) {
        // The cast requires the characteristic under FactoryCommand.ID to be a FactoryCommand.
        FactoryCommand request = (FactoryCommand) client.getService(Services.MAIN).getCharacteristic(FactoryCommand.ID);
        request.enable();
        return new WriteFactoryCommandTask(request);
    }

    @Override
    public String getTaskName() {
        return "WriteFactoryCommandTask";
    }
}
