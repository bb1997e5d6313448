/*
 * Reads the super password characteristic of the device service, passing 100102 to the read base.
 * getSuperPasswordResult hands back the base class's parsed data cast to
 * SuperPasswordCharacteristic.
 */
package app.ble.task;

import profile.DeviceService;
import profile.SuperPasswordCharacteristic;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;

public class ReadSuperPasswordTask extends ReadCharacteristicTask {
    public ReadSuperPasswordTask() {
        super(DeviceService.ID, SuperPasswordCharacteristic.ID, 100102);
    }

    @Override
    public String getTaskName() {
        return "ReadSuperPasswordTask";
    }

    public SuperPasswordCharacteristic getSuperPasswordResult() {
        return (SuperPasswordCharacteristic) parsedData;
    }
}
