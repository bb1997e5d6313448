/*
 * Reads the firmware revision characteristic of the device info service and returns the parsed
 * value as a FirmwareRevisionCharacteristic.
 */
package app.oad;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadCharacteristicTask;

import app.deviceinfo.DeviceInfoService;
import app.deviceinfo.FirmwareRevisionCharacteristic;

public class ReadFirmwareRevisionTask extends ReadCharacteristicTask
{
	public static final String taskName = "ReadFirmwareRevisionTask";
	
	public ReadFirmwareRevisionTask()
	{
		super(DeviceInfoService.ID, FirmwareRevisionCharacteristic.ID, TaskIds.taskIdReadFirmwareRevision);
	}
	
	@Override
	public String getTaskName()
	{
		// This returns the same literal as the taskName constant rather than the constant itself,
		// so renaming one means changing both.
		return "ReadFirmwareRevisionTask";
	}
	
	public FirmwareRevisionCharacteristic getRevision()
	{
		// The cast throws ClassCastException if parsedData holds another type; null passes
		// through.
		return (FirmwareRevisionCharacteristic) parsedData;
	}
}
