/*
 * Turns the device's security feature off only when it is on. execute reads the feature state as a
 * subtask in state 0, and onSuccess then either finishes at once or starts a write that disables
 * security in state 1, finishing when that write succeeds. Any failure of either step is reported
 * as the single code 100122.
 */
package app.ble.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;

public class ClearSecurityLevelIfNeedTask extends StateTask {
    public ClearSecurityLevelIfNeedTask() {
    }

    @Override
    public void onError(int errorCode) {
        callback.onError(100122);
    }

    @Override
    public String getTaskName() {
        return ClearSecurityLevelIfNeedTask.class.getSimpleName();
    }

    @Override
    public void onSuccess() {
        switch (state) {
            case 0:
                // security level is set: switch it off
                if (((ReadFeatureStateTask) subTask).getFeatureStateResult().isSecurityEnabled()) {
                    SetSecurityLevelTask setSecurityLevelTask = new SetSecurityLevelTask();
                    setSecurityLevelTask.setEnabled(false);
                    runTaskWithState(setSecurityLevelTask, 1);
                    return;
                }
                // Security is already off, so nothing is written and the task succeeds straight
                // from the read.
                callback.onSuccess();
                return;
            case 1:
                callback.onSuccess();
                return;
            default:
                return;
        }
    }

    @Override
    public void execute() {
        runTaskWithState(new ReadFeatureStateTask(), 0);
    }
}
