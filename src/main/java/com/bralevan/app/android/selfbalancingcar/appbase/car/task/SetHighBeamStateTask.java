/*
 * Sends a LightSensorCommand built from enabled, with error code 100221.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.LightSensorCommand;

public class SetHighBeamStateTask extends CommandTask {

    public boolean enabled;

    public SetHighBeamStateTask(boolean enabled) {

        super(new LightSensorCommand(enabled), 100221);
        this.enabled = enabled;
    }

    @Override
    public String getTaskName() {

        return "SetHighBeamStateTask";
    }

    public boolean getEnabled() {

        return enabled;
    }
}
