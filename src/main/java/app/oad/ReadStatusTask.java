/*
 * Reads the status characteristic of the device info service and returns the parsed value as a
 * StatusCharacteristic.
 */
package app.oad;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;

import app.deviceinfo.DeviceInfoService;
import app.deviceinfo.StatusCharacteristic;

public class ReadStatusTask extends ReadCharacteristicTask
{
	public ReadStatusTask()
	{
		super(DeviceInfoService.ID, StatusCharacteristic.ID, TaskIds.taskIdReadStatus);
	}
	
	@Override
	public String getTaskName()
	{
		// getSimpleName gives "ReadStatusTask" and keeps matching the class if the class is
		// renamed.
		return ReadStatusTask.class.getSimpleName();
	}
	
	public StatusCharacteristic getStatus()
	{
		return (StatusCharacteristic) parsedData;
	}
}
