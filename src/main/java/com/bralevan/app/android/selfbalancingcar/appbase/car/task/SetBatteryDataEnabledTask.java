/*
 * Turns battery data on or off by sending an AlarmCommand through CommandTask, with error code
 * 100213. It keeps carState's battery-page flag matched to the last confirmed write.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.AlarmCommand;

public class SetBatteryDataEnabledTask extends CommandTask {

    /**
     * Left false by the two-argument constructor.
     */
    public boolean forced;
    public CarState carState;
    public boolean enabled;

    public SetBatteryDataEnabledTask(CarState carState, boolean enabled) {
        super(new AlarmCommand(enabled), 100213);
        this.carState = carState;
        this.enabled = enabled;
    }

    public SetBatteryDataEnabledTask(CarState carState, boolean enabled, boolean forced) {
        this(carState, enabled);
        this.forced = forced;
    }

    @Override
    public String getTaskName() {
        return "SetBatteryDataEnabledTask";
    }

    @Override
    public void execute() {
        // Unless forced, a request that matches the recorded flag succeeds at once and writes
        // nothing. For example, enabled=true while the flag is already true sends no command.
        if (!forced && (carState.isBatteryPageEnabled() == enabled)) {
            callback.onSuccess();
        } else {
            super.execute();
        }
    }

    @Override
    public void onSuccess() {
        // The flag is updated before the callback fires, so the caller sees the new value. A
        // failed write leaves it unchanged.
        carState.setBatteryPageEnabled(enabled);
        super.onSuccess();
    }

}
