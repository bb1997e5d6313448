/*
 * Runs the same two-step password flow but writes through SetSuperPasswordTask and keeps nothing
 * locally. execute sends event 10100 to the listener in state 0. A 1100 message with the new
 * password starts the write in state 1, and later messages are forwarded to that write until it
 * succeeds or fails.
 */
package app.ble.task;

import android.os.Message;
import app.statemachine.AttachmentBundle;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task.SetSuperPasswordTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;

public class CreateSuperPasswordTask extends StateTask {
    public CreateSuperPasswordTask() {
    }

    @Override
    public void onError(int errorCode) {
        // Only failures of the write in state 1 reach the callback. 100114 becomes 100106 and
        // returns to state 0, so a new 1100 message can retry; 100115 becomes 100107, and other
        // codes pass unchanged.
        if (state == 1) {
            // translate the write errors into password specific error codes
            if (errorCode == 100114) {
                errorCode = 100106;
                state = 0;
            } else if (errorCode == 100115) {
                errorCode = 100107;
            }
            callback.onError(errorCode);
        }
    }

    @Override
    public String getTaskName() {
        return "CreateSuperPasswordTask";
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (state) {
            case 0:
                switch (msg.what) {
                    case 1100:
                        // msg.obj must be an AttachmentBundle.
                        String newPassword = (String) ((AttachmentBundle) msg.obj).get("attachment.password.new");
                        runTaskWithState(new SetSuperPasswordTask(newPassword), 1);
                        handled = true;
                        break;
                }
                break;
            case 1:
                handled = subTask.handleMessage(msg);
                break;
        }
        return handled;
    }

    @Override
    public void execute() {
        state = 0;
        // ask the listener for the new password
        device.getListener().onEvent(device, 10100, null);
    }

    @Override
    public void onSuccess() {
        if (state == 1) {
            callback.onSuccess();
        }
    }
}
