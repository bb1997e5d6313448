/*
 * Sends a SleepCommand built from enabled, with error code 100207.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.SleepCommand;

public class SetHandlebarLightStateTask extends CommandTask {

    public boolean enabled;

    public SetHandlebarLightStateTask(boolean enabled) {

        super(new SleepCommand(enabled), 100207);
        this.enabled = enabled;
    }

    @Override
    public String getTaskName() {

        return "SetHandlebarLightStateTask";
    }

    public boolean getEnabled() {

        return enabled;
    }
}
