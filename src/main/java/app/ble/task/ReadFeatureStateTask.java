/*
 * Reads the feature state characteristic of the device service, passing 100100 to the read base.
 * getFeatureStateResult hands back the base class's parsed data cast to
 * FeatureStateCharacteristic.
 */
package app.ble.task;

import profile.DeviceService;
import profile.FeatureStateCharacteristic;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;

public class ReadFeatureStateTask extends ReadCharacteristicTask {
    public ReadFeatureStateTask() {
        super(DeviceService.ID, FeatureStateCharacteristic.ID, 100100);
    }

    @Override
    public String getTaskName() {
        return "ReadFeatureStateTask";
    }

    public FeatureStateCharacteristic getFeatureStateResult() {
        return (FeatureStateCharacteristic) parsedData;
    }
}
