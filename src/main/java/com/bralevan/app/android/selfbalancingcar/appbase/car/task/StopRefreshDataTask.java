/*
 * Turns off periodic data for the car's current page. It disables speed data first unless the page
 * is SPEED, then basic data, and finally marks speed data disabled in carState. The page is
 * captured once in execute and reused in onSuccess, so a page change midway does not alter the
 * path.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;

public class StopRefreshDataTask extends StateTask implements Task {

    public PageType pageType;
    public CarState carState;

    public StopRefreshDataTask(CarState carState) {
        this.carState = carState;
    }

    @Override
    public void onError(int error) {
        // Errors from either step are passed on unchanged.
        callback.onError(error);
    }

    @Override
    public void execute() {

        pageType = carState.getPage();
        // On the SPEED page, the speed step is skipped and the task goes straight to the basic
        // step as state 1.
        if (pageType == PageType.SPEED) {
            runTaskWithState(new SetBasicDataEnabledTask(carState, false), 1);
        } else {
            runTaskWithState(new SetSpeedDataEnabledTask(carState, false), 0);
        }

    }

    @Override
    public String getTaskName() {
        return "StopRefreshDataTask";
    }

    @Override
    public void onSuccess() {

        switch (state) {
        case 0:
            // On BASIC, the basic step is skipped. So BASIC runs only the speed step, SPEED runs
            // only the basic step, and any other page runs both.
            if (pageType == PageType.BASIC) {
                carState.setSpeedDataEnabled(false);
                // 主页的话直接回调
                callback.onSuccess();
            } else {
                runTaskWithState(new SetBasicDataEnabledTask(carState, false), 1);
            }
            break;
        case 1:
            carState.setSpeedDataEnabled(false);
            callback.onSuccess();
            break;
        default:
            break;
        }
    }

}
