/*
 * Sends a TurnCommand built from enabled, with error code 100206.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.TurnCommand;

public class SetHeadLightStateTask extends CommandTask {

    public boolean enabled;

    public SetHeadLightStateTask(boolean enabled) {

        super(new TurnCommand(enabled), 100206);
        this.enabled = enabled;
    }

    @Override
    public String getTaskName() {

        return "SetHeadLightStateTask";
    }

    public boolean getEnabled() {

        return enabled;
    }
}
