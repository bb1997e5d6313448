/*
 * Writes the notification descriptor for the OAD block characteristic of the OAD service, with
 * this task's own id.
 */
package app.oad;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.NotifyDescriptorTask;

import app.oadprofile.OadBlockCharacteristic;
import app.oadprofile.OadService;

public class EnableOadBlockNotificationTask extends NotifyDescriptorTask
{
	public EnableOadBlockNotificationTask()
	{
		// The flags false, true match EnableOadIdentifyNotificationTask; only the characteristic
		// and the task id differ.
		super(OadService.serviceId(), OadBlockCharacteristic.characteristicId(), false, true,
			TaskIds.taskIdEnableOadBlockNotification);
	}
	
	@Override
	public String getTaskName()
	{
		return "EnableOadBlockNotificationTask";
	}
}
