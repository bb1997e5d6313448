/*
 * Writes the notification descriptor for the OAD identify characteristic of the OAD service, with
 * this task's own id.
 */
package app.oad;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.NotifyDescriptorTask;

import app.oadprofile.OadIdentifyCharacteristic;
import app.oadprofile.OadService;

public class EnableOadIdentifyNotificationTask extends NotifyDescriptorTask
{
	public EnableOadIdentifyNotificationTask()
	{
		// This uses the same service, characteristic and first flag as the disable task; only the
		// second flag (true) and the id differ.
		super(OadService.serviceId(), OadIdentifyCharacteristic.characteristicId(), false, true,
			TaskIds.taskIdEnableOadIdentifyNotification);
	}
	
	@Override
	public String getTaskName()
	{
		return "EnableOadIdentifyNotificationTask";
	}
}
