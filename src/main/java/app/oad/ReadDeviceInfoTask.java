/*
 * Reads the device info characteristic of the device info service and returns the parsed result as
 * a DeviceInfoCharacteristic.
 */
package app.oad;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;

import app.deviceinfo.DeviceInfoCharacteristic;
import app.deviceinfo.DeviceInfoService;

public class ReadDeviceInfoTask extends ReadCharacteristicTask
{
	public static final String taskName = null;
	
	public ReadDeviceInfoTask()
	{
		super(DeviceInfoService.ID, DeviceInfoCharacteristic.ID, TaskIds.taskIdReadDeviceInfo);
	}
	
	@Override
	public String getTaskName()
	{
		return taskName;
	}
	
	public DeviceInfoCharacteristic getDeviceInfo()
	{
		// parsedData is an inherited field: a value of another type throws ClassCastException, and
		// null is returned as null.
		return (DeviceInfoCharacteristic) parsedData;
	}
}
