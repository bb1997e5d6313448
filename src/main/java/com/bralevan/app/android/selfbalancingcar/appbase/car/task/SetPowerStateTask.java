/*
 * Sends an AckCommand built from enabled, with error code 100251. The onSuccess override only
 * delegates.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.AckCommand;

public class SetPowerStateTask extends CommandTask {

    public boolean enabled;

    public SetPowerStateTask(boolean enabled) {

        super(new AckCommand(enabled), 100251);
        this.enabled = enabled;
    }

    @Override
    public String getTaskName() {

        return "SetPowerStateTask";
    }

    public boolean getEnabled() {

        return enabled;
    }

    @Override
    public void onSuccess() {

        super.onSuccess();
    }

}
