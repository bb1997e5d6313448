/*
 * Verifies an admin password on the device in two steps. First, state 1 sends a verify command
 * built by AdminPasswordTasks. Then state 2 reads the feature state, and the task succeeds only if
 * that state shows no error and admin verified. The password is set with setPassword before
 * execute. If execute finds no password, it leaves the task in state 0, and handleMessage then
 * takes the password from a 1101 message under "attachment.password". Each sub-task reports back
 * through onSuccess and onError, which branch on the current state.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task;

import android.os.Message;

import app.ble.task.ReadFeatureStateTask;

import app.statemachine.AttachmentBundle;

import profile.FeatureStateCharacteristic;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;

public class VerifyAdminPasswordTask extends StateTask {
    public String password;

    @Override
    public void onError(int errorCode) {
        // Any failure in state 1 is reported as 100108. In state 2, only 100109 from the
        // feature-state check is passed on unchanged; any other code becomes 100108.
        switch (this.state) {
            case 1:
                this.callback.onError(100108);
                break;
            case 2:
                if (errorCode == 100109) {
                    this.callback.onError(errorCode);
                    break;
                } else {
                    this.callback.onError(100108);
                    break;
                }
        }
        // Returning to state 0 lets a later 1101 message start verification again with a new
        // password.
        this.state = 0;
    }

    @Override
    public void onSuccess() {
        switch (this.state) {
            case 1:
                ReadFeatureStateTask readFeatureStateTask = new ReadFeatureStateTask();
                executeTask(readFeatureStateTask, 2);
                return;
            case 2:
                FeatureStateCharacteristic featureState = ((ReadFeatureStateTask) this.subTask).getFeatureStateResult();
                // A feature state with an error counts as a rejected password, so both cases go
                // through onError as 100109 while still in state 2.
                if (featureState.hasError() || !featureState.isAdminVerified()) {
                    onError(100109);
                    return;
                } else {
                    this.callback.onSuccess();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void execute() {
        if (this.password != null) {
            Task task = AdminPasswordTasks.create(this.device.getParser(), this.password, PasswordCommand.Operation.VERIFY);
            executeTask(task, 1);
            return;
        }
        // With no password, the task waits in state 0 and raises event 10101 on the device
        // listener, and handleMessage accepts the password from message 1101.
        this.state = 0;
        this.device.getListener().onEvent(this.device, 10101, null);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getTaskName() {
        return "VerifyAdminPasswordTask";
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = false;
        switch (this.state) {
            case 0:
                if (message.what != 1101) {
                    handled = false;
                    break;
                }
                AttachmentBundle attachmentBundle = (AttachmentBundle) message.obj;
                this.password = (String) attachmentBundle.get("attachment.password");
                executeTask(AdminPasswordTasks.create(this.device.getParser(), this.password, PasswordCommand.Operation.VERIFY), 1);
                handled = true;
                break;
            case 1:
            case 2:
                // While a step runs, every message goes to its sub-task, which reports back
                // through onSuccess or onError.
                handled = this.subTask.handleMessage(message);
                break;
        }
        return handled;
    }
}
