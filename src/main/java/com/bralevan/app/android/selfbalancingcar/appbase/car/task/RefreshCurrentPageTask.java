/*
 * Re-sends the enable command for the page carState currently reports. Each sub-task is built with
 * forced set, so the command is written even when carState already shows it enabled. A single
 * sub-task runs at step 0, and its success or failure ends this task.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.util.Logger;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;

public class RefreshCurrentPageTask extends StateTask implements Task {

    /**
     * Read once, in execute, to pick the page; later changes to the page do not affect a run
     * already started.
     */
    public CarState carState;

    public RefreshCurrentPageTask(final CarState carState) {

        this.carState = carState;
    }

    @Override
    public void execute() {

        // A null page from carState throws NullPointerException at the switch in refreshPage.
        refreshPage(carState.getPage());
    }

    private void refreshPage(PageType page) {

        Logger.logDebug(getTaskName(), "showPage(" + page + ")");
        switch (page) {
            // HOME has no data of its own here, so it re-sends the basic-data command just as
            // BASIC does.
            case HOME:
                runTaskWithState(new SetBasicDataEnabledTask(carState, true, true), 0);
                break;
            case BASIC:
                runTaskWithState(new SetBasicDataEnabledTask(carState, true, true), 0);
                break;
            case BATTERY:
                runTaskWithState(new SetBatteryDataEnabledTask(carState, true, true), 0);
                break;
            case SPEED:
                runTaskWithState(new SetSpeedDataEnabledTask(carState, true, true), 0);
                break;
            case UP_TIME:
                runTaskWithState(new SetUpTimeDataEnabledTask(carState, true, true), 0);
                break;
            case VOLTAGE:
                runTaskWithState(new SetVoltageDataEnabledTask(carState, true, true), 0);
                break;
            case GESTURE:
                runTaskWithState(new SetGestureDataEnabledTask(carState, true, true), 0);
                break;
            case ENGINEERING_DEBUG:
                runTaskWithState(new SetEngineeringDebugDataEnabledTask(carState, true, true), 0);
                break;
        }
    }

    @Override
    public void onError(int error) {

        // A failed sub-task is reported to the callback as success, so a chain running this task
        // carries on.
        callback.onSuccess();
    }

    @Override
    public String getTaskName() {

        return "RefreshCurrentPageTask";
    }

    @Override
    public void onSuccess() {

        // onSuccess does not check state, because only one sub-task is ever started.
        Logger.logDebug("RefreshPageTask", "onDone()");
        callback.onSuccess();
    }

}
