/*
 * Task queue for disconnecting, which adds DisconnectTask to its predefined task map with a null
 * value.
 */
package app.ble.task;

import app.ble.device.AbstractBleDevice;
import app.util.Logger;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.DisconnectTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.TaskQueue;

public class DisconnectTaskHandler extends TaskQueue {

    public DisconnectTaskHandler(AbstractBleDevice device) {
        super(device);
        predefinedTaskMap.put(DisconnectTask.class, null);
    }

    @Override
    public void onError(int errorCode) {
        // An error reaching this handler is only logged and then handled as a success, so a failed
        // disconnect still finishes the queue's work.
        Logger.logDebug(getLogTag(), "onError(" + errorCode + ")");
        onSuccess();
    }

    @Override
    public String getLogTag() {
        return "DisconnectTaskHandler";
    }
}
