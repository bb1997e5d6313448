/*
 * Notification-descriptor task for the generic characteristic in the BleUuids service; it only
 * fixes the constructor arguments, flags false and true, and error code 100200.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.NotifyDescriptorTask;
import ble.BleUuids;
import service.GenericCharacteristic;

public class EnableGenericNotificationTask extends NotifyDescriptorTask {

	public EnableGenericNotificationTask() {

		super(BleUuids.SERVICE_UUID,
				GenericCharacteristic.CHARACTERISTIC_UUID, false, true, 100200);
	}

	@Override
	public String getTaskName() {

		return "EnableGenericNotificationTask";
	}

}
