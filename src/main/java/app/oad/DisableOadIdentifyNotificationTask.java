/*
 * Writes the notification descriptor for the OAD identify characteristic of the OAD service, with
 * this task's own id.
 */
package app.oad;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.NotifyDescriptorTask;

import app.oadprofile.OadIdentifyCharacteristic;
import app.oadprofile.OadService;

public class DisableOadIdentifyNotificationTask extends NotifyDescriptorTask
{
	public DisableOadIdentifyNotificationTask()
	{
		// This differs from EnableOadIdentifyNotificationTask only in the second boolean (false
		// here, true there) and the task id.
		super(OadService.serviceId(), OadIdentifyCharacteristic.characteristicId(), false, false,
			TaskIds.taskIdDisableOadIdentifyNotification);
	}
	
	@Override
	public String getTaskName()
	{
		return "DisableOadIdentifyNotificationTask";
	}
}
