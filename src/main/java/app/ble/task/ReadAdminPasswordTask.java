/*
 * Reads the admin password characteristic of the device service, passing 100101 to the read base.
 * getAdminPasswordResult hands back the base class's parsed data cast to
 * AdminPasswordCharacteristic.
 */
package app.ble.task;

import profile.AdminPasswordCharacteristic;
import profile.DeviceService;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;

public class ReadAdminPasswordTask extends ReadCharacteristicTask {
    public ReadAdminPasswordTask() {
        super(DeviceService.ID, AdminPasswordCharacteristic.ID, 100101);
    }

    @Override
    public String getTaskName() {
        return "ReadAdminPasswordTask";
    }

    public AdminPasswordCharacteristic getAdminPasswordResult() {
        return (AdminPasswordCharacteristic) parsedData;
    }
}
