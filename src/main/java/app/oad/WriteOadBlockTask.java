package app.oad;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;

import app.ble.CarDevice;
import app.ble.Characteristic;
import app.ble.WritableCharacteristic;
import app.oadprofile.OadBlockCharacteristic;
import app.oadprofile.OadService;

public class WriteOadBlockTask extends WriteCharacteristicTask
{
	/**
	 * Sets the given bytes on the OAD service's block characteristic as they are, with no length
	 * check here. The cast throws ClassCastException for another characteristic type.
	 */
	public static Task create(CarDevice device, byte[] block)
	{
		WritableCharacteristic request = (OadBlockCharacteristic) device.getService(OadService.serviceId())
			.getCharacteristic(OadBlockCharacteristic.characteristicId());
		request.setValue(block);
		return new WriteOadBlockTask(request);
	}
	
	public WriteOadBlockTask(Characteristic request)
	{
		super(request, TaskIds.taskIdWriteOadBlock);
	}
	
	@Override
	public String getTaskName()
	{
		return "WriteOadBlockTask";
	}
	
	/**
	 * Casts the inherited response. A null response is returned as null.
	 */
	public OadBlockCharacteristic getBlock()
	{
		return (OadBlockCharacteristic) response;
	}
}
