package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.NotifyDescriptorTask;
import app.mainboard.MainboardOadNotifyCharacteristic;
import app.mainboard.MainboardOadService;

/**
 * Turns on notifications for the identify characteristic of the factory service. Reports 100260 on
 * failure.
 */
public class EnableMainboardIdentifyNotificationTask extends NotifyDescriptorTask {

    public EnableMainboardIdentifyNotificationTask() {

        super(MainboardOadService.ID, MainboardOadNotifyCharacteristic.ID, false, true,
                100260);
    }

    @Override
    public String getTaskName() {

        return "EnableMainboardIdentifyNotificationTask";
    }

}
