/*
 * Brings the device's security feature to the value held in enabled, writing only if the device
 * differs. execute reads the feature state as a subtask in state 0. onSuccess compares it with
 * enabled and either finishes or starts a SetSecurityLevelTask in state 1, whose success finishes
 * this task. Every failure is reported as 100122.
 */
package app.ble.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;

public class SetSecurityLevelIfNeedTask extends StateTask {
    /**
     * Wanted security state, read when the comparison runs; set it through setEnabled before
     * execute, since it defaults to false.
     */
    public boolean enabled;

    public SetSecurityLevelIfNeedTask() {
    }

    @Override
    public void onError(int errorCode) {
        callback.onError(100122);
    }

    @Override
    public String getTaskName() {
        return "SetSecurityLevelIfNeedTask";
    }

    @Override
    public void onSuccess() {
        switch (state) {
            case 0:
                // only write when the device state differs from the wanted one
                if (((ReadFeatureStateTask) subTask).getFeatureStateResult().isSecurityEnabled() != enabled) {
                    SetSecurityLevelTask setSecurityLevelTask = new SetSecurityLevelTask();
                    setSecurityLevelTask.setEnabled(enabled);
                    runTaskWithState(setSecurityLevelTask, 1);
                    return;
                }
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

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
