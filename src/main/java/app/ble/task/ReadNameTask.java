/*
 * Reads the name characteristic of the device service, passing 100118 to the read base, and
 * reports its name through the public TASK_NAME constant. getNameResult casts the parsed data to
 * NameCharacteristic.
 */
package app.ble.task;

import profile.DeviceService;
import profile.NameCharacteristic;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;

public class ReadNameTask extends ReadCharacteristicTask {
    public static final String TASK_NAME = "ReadNameTask";

    public ReadNameTask() {
        super(DeviceService.ID, NameCharacteristic.ID, 100118);
    }

    @Override
    public String getTaskName() {
        return TASK_NAME;
    }

    public NameCharacteristic getNameResult() {
        return (NameCharacteristic) parsedData;
    }
}
