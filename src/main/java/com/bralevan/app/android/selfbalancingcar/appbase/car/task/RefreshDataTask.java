/*
 * Two-step chain that forces basic data and then speed data on, whatever carState reports. execute
 * starts step 0 with a SetBasicDataEnabledTask. When that succeeds, onSuccess waits one second on
 * a java.util.Timer and then runs step 1 with a SetSpeedDataEnabledTask. Its success marks speed
 * data enabled in carState and ends the task. The inherited state field carries the step between
 * these calls, and any sub-task error is passed on unchanged.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import app.util.Logger;
import java.util.Timer;
import java.util.TimerTask;

public class RefreshDataTask extends StateTask implements Task {

    public CarState carState;
    /**
     * Replaced on every step-0 success. The Timer runs the delayed step on its own background
     * thread, not on the caller's.
     */
    public Timer refreshTimer;

    public RefreshDataTask(final CarState carState) {

        this.carState = carState;
    }

    @Override
    public void execute() {

        setDataEnabled(PageType.BASIC, 0);
    }

    public final void setDataEnabled(PageType page,
            final int state) {

        Logger.logDebug(getTaskName(), "setDataEnabled(" + page + ", " + state + ")");
        switch (page) {
            case HOME:
                // HOME has no sub-task, so the step is stored by hand and onSuccess runs at once.
                this.state = state;
                onSuccess();
                break;
            case BASIC:
                runTaskWithState(new SetBasicDataEnabledTask(carState, true, true), state);
                break;
            case BATTERY:
                runTaskWithState(new SetBatteryDataEnabledTask(carState, true, true), state);
                break;
            case SPEED:
                runTaskWithState(new SetSpeedDataEnabledTask(carState, true, true), state);
                break;
            case UP_TIME:
                runTaskWithState(new SetUpTimeDataEnabledTask(carState, true, true), state);
                break;
            case VOLTAGE:
                runTaskWithState(new SetVoltageDataEnabledTask(carState, true, true), state);
                break;
            case GESTURE:
                runTaskWithState(new SetGestureDataEnabledTask(carState, true, true), state);
                break;
            case ENGINEERING_DEBUG:
                runTaskWithState(new SetEngineeringDebugDataEnabledTask(carState, true, true), state);
                break;
        }
    }

    @Override
    public void onError(int error) {

        callback.onError(error);
    }

    @Override
    public String getTaskName() {

        return "RefreshDataTask";
    }

    @Override
    public void onSuccess() {

        // state 0: basic data enabled, state 1: speed data enabled
        switch (state) {
            case 0:
                // The one-second delay (1000L ms) separates the basic-data command from the
                // speed-data command.
                refreshTimer = new Timer();
                final Timer timer = refreshTimer;
                refreshTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // Cancelling after the single run lets the Timer's thread end. The local
                        // copy ties this to the timer that scheduled it, even if refreshTimer is
                        // replaced later.
                        timer.cancel();

                        RefreshDataTask.refreshFromTimer(RefreshDataTask.this, PageType.SPEED, 1);
                    }
                }, 1000L);
                break;
            case 1:
                // Any state other than 0 or 1 falls through the switch and does nothing, leaving
                // the callback uncalled.
                carState.setSpeedDataEnabled(true);
                callback.onSuccess();
        }
    }

    /**
     * Static hop used by the anonymous TimerTask; it only forwards to setDataEnabled on the given
     * task.
     */
    public static void refreshFromTimer(RefreshDataTask task, PageType page, int state) {

        task.setDataEnabled(page, state);
    }
}
