/*
 * Reads the feature state and writes the engineer-mode-off command only when that state reports
 * enabled, then succeeds. State 0 is the read and state 1 is the write; both are started through
 * runTaskWithState.
 */
package app.ble.task;

import app.util.Logger;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;

public class CloseEngineerModeIfNeedTask extends StateTask {

    @Override
    public void onError(int error) {
        // Errors from either step are reported as 100121, the same code CloseEngineerModeTask is
        // built with.
        this.callback.onError(100121);
    }

    @Override
    public String getTaskName() {
        return "CloseEngineerModeIfNeedTask";
    }

    @Override
    public void onSuccess() {
        switch (this.state) {
            case 0:
                if (((ReadFeatureStateTask) this.subTask).getFeatureStateResult().isEnabled()) {
                    Logger.logDebug("CloseEngineerModeIfNeedTask", "close engineer mode");
                    runTaskWithState(CloseEngineerModeTask.create(this.device.getParser()), 1);
                    return;
                }
                Logger.logDebug("CloseEngineerModeIfNeedTask", "not engineer mode, do nothing");
                this.callback.onSuccess();
                return;
            case 1:
                this.callback.onSuccess();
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
