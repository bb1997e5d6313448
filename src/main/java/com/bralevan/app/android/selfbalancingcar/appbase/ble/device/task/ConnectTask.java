/*
 * Starts a connection and turns the next connection-state message into a result. A nonzero GATT
 * status or state 0 reports error 100002, and state 2 reports success.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.os.Message;

import app.statemachine.AttachmentBundle;
import app.ble.device.AbstractBleDevice;

public class ConnectTask extends BaseTask {
    @Override
    public String getTaskName() {
        return "ConnectTask";
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = false;
        if (message.what == AbstractBleDevice.MSG_CONNECTION_STATE) {
            AttachmentBundle attachmentBundle = (AttachmentBundle) message.obj;
            int intValue = ((Integer) attachmentBundle.get("attachment.gatt.status")).intValue();
            int connectionState = ((Integer) attachmentBundle.get("attachment.gatt.state")).intValue();
            if (intValue != 0) {
                this.callback.onError(100002);
            } else if (connectionState == 2) {
                this.callback.onSuccess();
            } else if (connectionState == 0) {
                this.callback.onError(100002);
            }
            // Any connection-state message is consumed, including one with another state value,
            // which reports nothing.
            handled = true;
        }
        return handled;
    }

    @Override
    public void execute() {
        // The result arrives later as a message through handleMessage, not from this call.
        this.device.getConnector().connect();
    }
}
