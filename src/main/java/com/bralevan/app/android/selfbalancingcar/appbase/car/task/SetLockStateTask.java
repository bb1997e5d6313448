/*
 * Sends a ResponseCommand built from enabled, with error code 100225.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.ResponseCommand;

public class SetLockStateTask extends CommandTask {

    public boolean enabled;
    public CarState carState;

    public SetLockStateTask(boolean enabled, CarState carState) {

        super(new ResponseCommand(enabled), 100225);
        this.enabled = enabled;
        this.carState = carState;
    }

    @Override
    public String getTaskName() {

        // Uses the runtime class name, so a subclass reports its own name without overriding this.
        return getClass().getSimpleName();
    }

    public boolean getEnabled() {

        return enabled;
    }

    @Override
    public void execute() {

        super.execute();
    }
}
