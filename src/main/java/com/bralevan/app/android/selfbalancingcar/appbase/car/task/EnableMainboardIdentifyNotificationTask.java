package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.NotifyDescriptorTask;
import factory.FactoryUuids;
import factory.NotificationIds;

/**
 * Turns on notifications for the identify characteristic of the factory service. Reports 100260 on
 * failure.
 */
public class EnableMainboardIdentifyNotificationTask extends NotifyDescriptorTask {

    public EnableMainboardIdentifyNotificationTask() {

        super(FactoryUuids.SERVICE_UUID, NotificationIds.CHARACTERISTIC_UUID, false, true,
                100260);
    }

    @Override
    public String getTaskName() {

        return "EnableMainboardIdentifyNotificationTask";
    }

}
