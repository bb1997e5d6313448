/*
 * Notification-descriptor task for the write-response characteristic in the BleUuids service. It
 * only fixes the arguments: flags false and true, and error code 100204.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.NotifyDescriptorTask;
import ble.BleUuids;
import service.WriteResponseCharacteristic;

public class EnableWriteResponseNotificationTask extends NotifyDescriptorTask {

    public EnableWriteResponseNotificationTask() {

        super(BleUuids.SERVICE_UUID,
                WriteResponseCharacteristic.CHARACTERISTIC_UUID, false, true, 100204);
    }

    @Override
    public String getTaskName() {

        return "EnableWriteResponseNotificationTask";
    }
}
