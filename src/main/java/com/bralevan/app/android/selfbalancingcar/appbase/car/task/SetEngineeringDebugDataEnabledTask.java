/*
 * Turns engineering debug data on or off by sending a ReverseCommand through CommandTask, with
 * error code 100224. It keeps carState's engineering-page flag matched to the last confirmed
 * write.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.ReverseCommand;

public class SetEngineeringDebugDataEnabledTask extends CommandTask {

    public boolean forced;
    public CarState carState;
    public boolean enabled;

    public SetEngineeringDebugDataEnabledTask(CarState carState, boolean enabled) {
        super(new ReverseCommand(enabled), 100224);
        this.carState = carState;
        this.enabled = enabled;
    }

    public SetEngineeringDebugDataEnabledTask(CarState carState, boolean enabled, boolean forced) {
        this(carState, enabled);
        this.forced = forced;
    }

    @Override
    public String getTaskName() {
        return "SetEngineDebugDataEnabledTask";
    }

    @Override
    public void execute() {

        // Unless forced, a request equal to the recorded flag succeeds immediately without a
        // write. For example, enabled=false while the flag is false sends nothing.
        if (!forced && (carState.isEngineeringPageEnabled() == enabled)) {
            callback.onSuccess();
        } else {
            super.execute();
        }
    }

    @Override
    public void onSuccess() {
        // The flag is set before success is relayed, and an error path leaves it untouched.
        carState.setEngineeringPageEnabled(enabled);
        super.onSuccess();
    }

}
