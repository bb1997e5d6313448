/*
 * Builds a write task for the connection-control characteristic, filled with the minimum and
 * maximum connection interval and the slave latency given.
 */
package app.oad;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;

import gatt.CharacteristicParser;
import gatt.GattCharacteristic;
import app.connection.ConnectionControlCharacteristic;
import app.connection.ConnectionControlService;

public class WriteConnectionControlTask extends WriteCharacteristicTask
{
	public static Task create(CharacteristicParser device, short minConnInterval, short maxConnInterval, short slaveLatency)
	{
		// The characteristic comes from the parser's service table, gets the three parameters set
		// on it, and is then wrapped in the write task.
		ConnectionControlCharacteristic request = (ConnectionControlCharacteristic) device
			.getService(ConnectionControlService.ID).getCharacteristic(ConnectionControlCharacteristic.ID);
		request.setParameters(minConnInterval, maxConnInterval, slaveLatency);
		return new WriteConnectionControlTask(request);
	}
	
	public WriteConnectionControlTask(GattCharacteristic request)
	{
		// The request is passed on as given, so a caller of this constructor must set its
		// parameters first.
		super(request, TaskIds.taskIdWriteConnectionControl);
	}
	
	@Override
	public String getTaskName()
	{
		return "WriteConnectionControlRequestTask";
	}
}
