/*
 * Sends a SpeedLimitStateCommand built from enabled, with error code 100257.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import command.SpeedLimitStateCommand;

public class SetSpeedLimitStateTask extends CommandTask {

    public boolean enabled;

    public SetSpeedLimitStateTask(boolean enabled) {

        super(new SpeedLimitStateCommand(enabled), 100257);
        this.enabled = enabled;
    }

    @Override
    public String getTaskName() {

        return "SetSpeedLimitStateTask";
    }

    public boolean getEnabled() {

        return enabled;
    }
}
