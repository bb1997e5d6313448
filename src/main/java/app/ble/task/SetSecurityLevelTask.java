/*
 * Builds the request that sets the security flag. createRequest takes the feature state
 * characteristic from the device parser's device service, sets its security flag from enabled and
 * returns it as the request. Failures carry code 100122.
 */
package app.ble.task;

import gatt.GattCharacteristic;
import profile.DeviceService;
import profile.FeatureStateCharacteristic;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadDataTask;

public class SetSecurityLevelTask extends ReadDataTask {
    public boolean enabled;

    @Override
    public String getTaskName() {
        return "SetSecurityLevelTask";
    }

    @Override
    public GattCharacteristic createRequest() {
        FeatureStateCharacteristic request = (FeatureStateCharacteristic) device.getParser()
                .getService(DeviceService.ID)
                .getCharacteristic(FeatureStateCharacteristic.ID);
        request.setSecurityEnabled(enabled);
        return request;
    }

    @Override
    public int getErrorCode() {
        return 100122;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
