/*
 * Reads the hardware revision characteristic of the device info service and returns the parsed
 * value as a HardwareRevisionCharacteristic.
 */
package app.oad;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;

import app.deviceinfo.DeviceInfoService;
import app.deviceinfo.HardwareRevisionCharacteristic;

public class ReadHardwareRevisionTask extends ReadCharacteristicTask
{
	public static final String taskName = "ReadHardwareRevisionTask";
	
	public ReadHardwareRevisionTask()
	{
		super(DeviceInfoService.ID, HardwareRevisionCharacteristic.ID, TaskIds.taskIdReadHardwareRevision);
	}
	
	@Override
	public String getTaskName()
	{
		// This repeats the taskName literal instead of using the constant, so both must change
		// together.
		return "ReadHardwareRevisionTask";
	}
	
	public HardwareRevisionCharacteristic getRevision()
	{
		// The cast throws ClassCastException if parsedData holds another type; null passes
		// through.
		return (HardwareRevisionCharacteristic) parsedData;
	}
}
