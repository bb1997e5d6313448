/*
 * Verifies a user or admin password on the device, and the state number shows which route is
 * running. When reduced security is on in PasswordDeviceSettings, execute first tries the password
 * stored for this device address: states 10 and 11 for admin, 12 and 13 for user. Otherwise, or
 * when nothing is stored, it sets state 0 and notifies event 10101, and handleMessage then takes
 * the password from a 1101 message. It verifies that password through states 1 and 2 for a user or
 * states 4 and 5 for an admin. A verified user password is then sent with SendPasswordTask in
 * state 3, and each successful route ends in savePasswordAndFinish.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task;

import android.os.Message;

import app.bluetooth.PasswordDeviceSettings;

import app.ble.task.ReadFeatureStateTask;

import app.statemachine.AttachmentBundle;

import profile.FeatureStateCharacteristic;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;

public class VerifyPasswordTask extends StateTask {
    /**
     * Chooses the admin route (AdminPasswordTasks, isAdminVerified) over the user route
     * (PasswordTasks, isPasswordVerified). It must be set before execute or before the 1101
     * message.
     */
    public boolean adminMode;
    public String password;

    @Override
    public void onError(int errorCode) {
        // States 2 and 5 pass 100109 on unchanged. Every other listed state, including the
        // stored-password states 10 to 13, reports 100108 whatever code arrived.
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
            case 3:
                this.callback.onError(100108);
                break;
            case 4:
                this.callback.onError(100108);
                break;
            case 5:
                if (errorCode == 100109) {
                    this.callback.onError(errorCode);
                    break;
                } else {
                    this.callback.onError(100108);
                    break;
                }
            case 10:
                this.callback.onError(100108);
                break;
            case 11:
                this.callback.onError(100108);
                break;
            case 12:
                this.callback.onError(100108);
                break;
            case 13:
                this.callback.onError(100108);
                break;
        }
        // State 0 afterwards means the next 1101 message starts a fresh verification.
        this.state = 0;
    }

    private void savePasswordAndFinish() {
        // The password is stored per device address only when reduced security is on, and that is
        // the same stored value execute later reads.
        if (PasswordDeviceSettings.isReduceSecurityLevel(this.device.getContext())) {
            PasswordDeviceSettings.putSetting(this.device.getContext(), this.device.getAddress(), this.password);
        }
        this.callback.onSuccess();
    }

    @Override
    public String getTaskName() {
        return "VerifyPasswordTask";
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
                if (!this.adminMode) {
                    // The user route starts with the verify command in state 1; the admin route
                    // starts at state 4.
                    executeTask(PasswordTasks.create(this.device.getParser(), this.password, PasswordCommand.Operation.VERIFY), 1);
                    handled = true;
                    break;
                } else {
                    executeTask(AdminPasswordTasks.create(this.device.getParser(), this.password, PasswordCommand.Operation.VERIFY), 4);
                    handled = true;
                    break;
                }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
            case 11:
            case 12:
            case 13:
                // Every active state passes the message to its running sub-task; in state 0 only a
                // 1101 message is handled.
                handled = this.subTask.handleMessage(message);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private String loadStoredPassword() {
        // Returns the password saved for this device address by savePasswordAndFinish; execute
        // treats a null result as needing user input.
        return PasswordDeviceSettings.getSetting(this.device.getContext(), this.device.getAddress());
    }

    @Override
    public void execute() {
        if (PasswordDeviceSettings.isReduceSecurityLevel(this.device.getContext())) {
            this.password = loadStoredPassword();
            // With no stored password, the task falls back to the same state-0 wait for a 1101
            // message as when reduced security is off.
            if (this.password == null) {
                this.state = 0;
                this.device.notifyListener(10101, null);
            } else if (this.adminMode) {
                executeTask(AdminPasswordTasks.create(this.device.getParser(), this.password, PasswordCommand.Operation.VERIFY), 10);
            } else {
                executeTask(PasswordTasks.create(this.device.getParser(), this.password, PasswordCommand.Operation.VERIFY), 12);
            }
        } else {
            this.state = 0;
            this.device.notifyListener(10101, null);
        }
    }

    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
    }

    // States 10-13 verify a stored password; a failure there asks the user for one instead of reporting an error.
    @Override
    public void onSuccess() {
        // Example: a user with reduced security and a stored password runs 12, then 13, then 3,
        // and finishes. If state 13 finds isPasswordVerified false, the task goes back to state 0
        // and raises 10101.
        switch (this.state) {
            case 1:
                executeTask(new ReadFeatureStateTask(), 2);
                return;
            case 2:
                FeatureStateCharacteristic featureState = ((ReadFeatureStateTask) this.subTask).getFeatureStateResult();
                // A feature state with an error counts as a failed check and goes through onError
                // as 100109 while in state 2.
                if (featureState.hasError() || !featureState.isPasswordVerified()) {
                    onError(100109);
                    return;
                } else {
                    // Only the user route goes through state 3, where the verified password itself
                    // is sent before it is saved.
                    SendPasswordTask task = new SendPasswordTask(this.password);
                    executeTask(task, 3);
                    return;
                }
            case 3:
                // State 3 is reached from both user routes, the entered password (state 2) and the
                // stored password (state 13).
                savePasswordAndFinish();
                return;
            case 4:
                executeTask(new ReadFeatureStateTask(), 5);
                return;
            case 5:
                FeatureStateCharacteristic featureState2 = ((ReadFeatureStateTask) this.subTask).getFeatureStateResult();
                // The admin route for an entered password skips SendPasswordTask and saves
                // straight after the admin check.
                if (featureState2.hasError() || !featureState2.isAdminVerified()) {
                    onError(100109);
                    return;
                } else {
                    savePasswordAndFinish();
                    return;
                }
            case 10:
                executeTask(new ReadFeatureStateTask(), 11);
                return;
            case 11:
                FeatureStateCharacteristic featureState3 = ((ReadFeatureStateTask) this.subTask).getFeatureStateResult();
                if (featureState3.hasError() || !featureState3.isAdminVerified()) {
                    this.state = 0;
                    this.device.notifyListener(10101, null);
                    return;
                } else {
                    savePasswordAndFinish();
                    return;
                }
            case 12:
                executeTask(new ReadFeatureStateTask(), 13);
                return;
            case 13:
                FeatureStateCharacteristic featureState4 = ((ReadFeatureStateTask) this.subTask).getFeatureStateResult();
                if (featureState4.hasError() || !featureState4.isPasswordVerified()) {
                    this.state = 0;
                    this.device.notifyListener(10101, null);
                    return;
                } else {
                    SendPasswordTask task2 = new SendPasswordTask(this.password);
                    executeTask(task2, 3);
                    return;
                }
            default:
                return;
        }
    }
}
