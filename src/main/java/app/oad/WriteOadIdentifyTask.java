/*
 * Builds a write task that puts a given byte value on the OAD identify characteristic of the OAD
 * service.
 */
package app.oad;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;

import gatt.CharacteristicParser;
import gatt.GattCharacteristic;
import app.oadprofile.OadIdentifyCharacteristic;
import app.oadprofile.OadService;

public class WriteOadIdentifyTask extends WriteCharacteristicTask
{
	public static final byte ZERO_BYTE = 0;
	
	public static final byte ONE_BYTE = 1;
	
	public static WriteOadIdentifyTask create(CharacteristicParser device, byte[] value)
	{
		// The identify characteristic is taken from the parser's OAD service, and the caller's
		// bytes become its value before it is wrapped.
		GattCharacteristic request = (OadIdentifyCharacteristic) device.getService(OadService.serviceId())
			.getCharacteristic(OadIdentifyCharacteristic.characteristicId());
		request.setValue(value);
		return new WriteOadIdentifyTask(request);
	}
	
	public WriteOadIdentifyTask(GattCharacteristic request)
	{
		super(request, TaskIds.taskIdWriteOadIdentify);
	}
	
	@Override
	public String getTaskName()
	{
		return "WriteOadIdentifyTask";
	}
	
	public OadIdentifyCharacteristic getIdentify()
	{
		// response is an inherited field; the cast throws ClassCastException if it holds another
		// type.
		return (OadIdentifyCharacteristic) response;
	}
}
