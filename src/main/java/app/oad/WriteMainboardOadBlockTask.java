/*
 * Builds a write task that carries one block of bytes to the mainboard OAD block characteristic of
 * the mainboard OAD service.
 */
package app.oad;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;

import gatt.CharacteristicParser;
import gatt.GattCharacteristic;
import app.mainboard.MainboardOadBlockCharacteristic;
import app.mainboard.MainboardOadService;
import app.oadprofile.OadBlockCharacteristic;

public class WriteMainboardOadBlockTask extends WriteCharacteristicTask
{
	public static Task create(CharacteristicParser device, byte[] block)
	{
		// The characteristic comes from the parser, and the block becomes its value.
		// SendMainboardFirmwareFileTask calls this once for every chunk, abort byte or end marker
		// it sends.
		GattCharacteristic request = (MainboardOadBlockCharacteristic) device
			.getService(MainboardOadService.ID).getCharacteristic(MainboardOadBlockCharacteristic.ID);
		request.setValue(block);
		return new WriteMainboardOadBlockTask(request);
	}
	
	public WriteMainboardOadBlockTask(GattCharacteristic request)
	{
		// This id ties the write to the task runner.
		super(request, TaskIds.taskIdWriteMainboardOadBlock);
	}
	
	@Override
	public String getTaskName()
	{
		return "WriteMainboardOadBlockTask";
	}
	
	public OadBlockCharacteristic getBlock()
	{
		return (OadBlockCharacteristic) response;
	}
}
