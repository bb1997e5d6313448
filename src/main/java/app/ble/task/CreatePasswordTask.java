/*
 * Sets a new device password in two steps. execute puts the task in state 0 and sends event 10100
 * to the device listener. The task then waits for a message 1100 carrying the new password, starts
 * a SetPasswordTask in state 1 and forwards every later message to it. On success the password may
 * also be stored locally under the device address before the callback is told.
 */
package app.ble.task;

import android.os.Message;
import app.statemachine.AttachmentBundle;
import app.bluetooth.PasswordDeviceSettings;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task.SetPasswordTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;

public class CreatePasswordTask extends StateTask {
    public String newPassword;

    public CreatePasswordTask() {
    }

    /**
     * The password is stored only when the reduce-security-level setting is on; the callback
     * succeeds either way.
     */
    private void savePassword() {
        if (PasswordDeviceSettings.isReduceSecurityLevel(device.getContext())) {
            PasswordDeviceSettings.putSetting(device.getContext(), device.getAddress(), newPassword);
        }
        callback.onSuccess();
    }

    @Override
    public void onError(int errorCode) {
        // Errors outside state 1 are dropped without reaching the callback. Code 100114 also drops
        // state back to 0, so a fresh 1100 message can start another attempt; codes other than
        // 100114 and 100115 pass through unchanged.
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
        return "CreatePasswordTask";
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (state) {
            case 0:
                switch (msg.what) {
                    case 1100:
                        // msg.obj must be an AttachmentBundle; the password is kept in the field
                        // for savePassword.
                        newPassword = (String) ((AttachmentBundle) msg.obj).get("attachment.password.new");
                        runTaskWithState(new SetPasswordTask(newPassword), 1);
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
            savePassword();
        }
    }
}
