/*
 * Notification-descriptor task for the power-on-state characteristic in the BleUuids service. It
 * only fixes the arguments: flags false and true, and error code 100252.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.NotifyDescriptorTask;
import ble.BleUuids;
import service.PowerOnStateCharacteristic;

public class EnablePowerOnStateNotificationTask extends NotifyDescriptorTask {

    public EnablePowerOnStateNotificationTask() {

        super(BleUuids.SERVICE_UUID,
                PowerOnStateCharacteristic.CHARACTERISTIC_UUID, false, true, 100252);
    }

    @Override
    public String getTaskName() {

        return "EnablePowerOnStateNotificationTask";
    }

}
