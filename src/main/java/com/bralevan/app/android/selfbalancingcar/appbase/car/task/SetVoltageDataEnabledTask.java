/*
 * Turns voltage data on or off by sending an ActivateCommand through CommandTask, with error code
 * 100216. It keeps carState's voltage-page flag matched to the last confirmed write.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.ActivateCommand;

public class SetVoltageDataEnabledTask extends CommandTask {

    public boolean forced;
    public CarState carState;
    public boolean enabled;

    public SetVoltageDataEnabledTask(CarState carState, boolean enabled) {
        super(new ActivateCommand(enabled), 100216);
        this.carState = carState;
        this.enabled = enabled;
    }

    public SetVoltageDataEnabledTask(CarState carState, boolean enabled, boolean forced) {
        this(carState, enabled);
        this.forced = forced;
    }

    @Override
    public String getTaskName() {
        return "SetVoltageDataEnabledTask";
    }

    @Override
    public void execute() {

        // Unless forced, a request matching the recorded flag succeeds at once without a write.
        // For example, enabled=true with the flag already true sends nothing.
        if (!forced && (carState.isVoltagePageEnabled() == enabled)) {
            callback.onSuccess();
        } else {
            super.execute();
        }
    }

    @Override
    public void onSuccess() {
        // The flag is set before success is relayed, so a failed write leaves the old value.
        carState.setVoltagePageEnabled(enabled);
        super.onSuccess();
    }

}
