/*
 * Builds a write task that carries one block of bytes to the OAD block characteristic of the OAD
 * service.
 */
package app.oad;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;

import gatt.CharacteristicParser;
import gatt.GattCharacteristic;
import app.oadprofile.OadBlockCharacteristic;
import app.oadprofile.OadService;

public class WriteOadBlockTask extends WriteCharacteristicTask
{
	public static WriteOadBlockTask create(CharacteristicParser device, byte[] block)
	{
		// The characteristic is taken from the parser's OAD service, and the given block becomes
		// its value before it is wrapped.
		GattCharacteristic request = (OadBlockCharacteristic) device.getService(OadService.serviceId())
			.getCharacteristic(OadBlockCharacteristic.characteristicId());
		request.setValue(block);
		return new WriteOadBlockTask(request);
	}
	
	public WriteOadBlockTask(GattCharacteristic request)
	{
		super(request, TaskIds.taskIdWriteOadBlock);
	}
	
	@Override
	public String getTaskName()
	{
		return "WriteOadBlockTask";
	}
	
	public OadBlockCharacteristic getBlock()
	{
		// response is an inherited field; the cast throws ClassCastException if it holds another
		// type.
		return (OadBlockCharacteristic) response;
	}
}
