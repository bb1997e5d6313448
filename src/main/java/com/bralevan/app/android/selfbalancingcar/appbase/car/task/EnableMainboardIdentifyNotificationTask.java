/*
 * Notification-descriptor task for MainboardOadNotifyCharacteristic in the FactoryUuids service.
 * It only fixes the arguments: flags false and true, and error code 100260.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.NotifyDescriptorTask;
import factory.FactoryUuids;
import app.mainboard.MainboardOadNotifyCharacteristic;

public class EnableMainboardIdentifyNotificationTask extends NotifyDescriptorTask {

    public EnableMainboardIdentifyNotificationTask() {

        super(FactoryUuids.SERVICE_UUID, MainboardOadNotifyCharacteristic.ID, false, true,
                100260);
    }

    @Override
    public String getTaskName() {

        return "EnableMainboardIdentifyNotificationTask";
    }

}
