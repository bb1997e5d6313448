/*
 * Turns gesture data on or off by sending a ConnectCommand through CommandTask, with error code
 * 100217. It keeps carState's gesture-page flag matched to the last confirmed write.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.ConnectCommand;

public class SetGestureDataEnabledTask extends CommandTask {

    public boolean forced;
    public CarState carState;
    public boolean enabled;

    public SetGestureDataEnabledTask(CarState carState, boolean enabled) {
        super(new ConnectCommand(enabled), 100217);
        this.carState = carState;
        this.enabled = enabled;
    }

    public SetGestureDataEnabledTask(CarState carState, boolean enabled, boolean forced) {
        this(carState, enabled);
        this.forced = forced;
    }

    @Override
    public String getTaskName() {
        return "SetGestureDataEnabledTask";
    }

    @Override
    public void execute() {
        // Unless forced, a request equal to the recorded flag succeeds without sending anything.
        // For example, disabling while already disabled is a no-op.
        if (!forced && (carState.isGesturePageEnabled() == enabled)) {
            callback.onSuccess();
        } else {
            super.execute();
        }
    }

    @Override
    public void onSuccess() {
        // The flag is updated before the callback so listeners see it, and failures leave it
        // unchanged.
        carState.setGesturePageEnabled(enabled);
        super.onSuccess();
    }

}
