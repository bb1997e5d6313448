/*
 * Either bonds with the device or runs a login that keeps the bond, depending on firmware and
 * settings. execute sets the reduced-security setting for firmware revisions with a fixed prefix.
 * shouldConnect then picks CreateBondTask (state 0) or LoginTask (state 10). Both states report
 * plain success, and onError maps bonding failures by shared-connection state.
 */
package app.ble.task;

import android.text.TextUtils;

import app.bluetooth.PasswordDeviceSettings;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.CreateBondTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;

import app.ble.device.AbstractBleDevice;

public class ConnectivityCheckTask extends StateTask {

    /**
     * Prefix firmware never bonds. Otherwise bonding happens when shared connection is off, or
     * when it is on and the reduced-security setting is off.
     */
    private boolean shouldConnect() {
        boolean isShenzhen = !TextUtils.isEmpty(device.getFirmwareRevision()) && device.getFirmwareRevision().startsWith("Bralevan-");
        if (isShenzhen) {
            return false;
        }

        if (!((AbstractBleDevice) device).isSharedConnectionEnabled()) {
            return true;
        }
        return !PasswordDeviceSettings.isReduceSecurityLevel(device.getContext());
    }

    @Override
    public void onError(int error) {
        switch (state) {
            case 0:
                // If bonding fails with 100003, a device with shared connection enabled reports
                // 100123, and one without it passes 100003 on.
                if (error == 100003) {
                    if (((AbstractBleDevice) device).isSharedConnectionEnabled()) {
                        callback.onError(100123);
                        return;
                    } else {
                        callback.onError(error);
                        return;
                    }
                }
                return;
            default:
                callback.onError(error);
                return;
        }
    }

    @Override
    public String getTaskName() {
        return ConnectivityCheckTask.class.getSimpleName();
    }

    @Override
    public void onSuccess() {
        switch (state) {
            case 0:
                callback.onSuccess();
                return;
            case 10:
                callback.onSuccess();
                return;
            default:
                return;
        }
    }

    @Override
    public void execute() {
        boolean isShenzhen = !TextUtils.isEmpty(device.getFirmwareRevision()) && device.getFirmwareRevision().startsWith("Bralevan-");
        if (isShenzhen) {
            PasswordDeviceSettings.setReduceSecurityLevel(device.getContext(), true);
        }
        if (shouldConnect()) {
            runTaskWithState(new CreateBondTask(), 0);
        } else {
            startLoginFlow();
        }
    }

    public final void startLoginFlow() {
        LoginTask task = new LoginTask();
        task.setKeepBond(true);
        runTaskWithState(task, 10);
    }
}
