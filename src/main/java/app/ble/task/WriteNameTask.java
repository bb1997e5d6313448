/*
 * Builds a characteristic write task that carries a new device name in the main service's
 * NameCommand, with error code 100105; PasswordBaseTask queues it for change-name messages.
 */
package app.ble.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;

import command.NameCommand;
import command.Services;
import gatt.CharacteristicParser;
import gatt.GattCharacteristic;

public class WriteNameTask extends WriteCharacteristicTask {

    public WriteNameTask(GattCharacteristic request) {
        super(request, 100105);
    }

    public static Task create(CharacteristicParser client, String deviceName) {
        NameCommand request = (NameCommand) client.getService(Services.MAIN).getCharacteristic(NameCommand.ID);
        request.setName(deviceName);
        return new WriteNameTask(request);
    }

    @Override
    public String getTaskName() {
        return "WriteNameTask";
    }

    public NameCommand getTaskState() {
        // Casts the write task's response field to NameCommand.
        return (NameCommand) response;
    }
}
