/*
 * Sends a PairingCommand built from enabled, with error code 100221.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.PairingCommand;

public class SetHighBackStateTask extends CommandTask {

    public boolean enabled;

    public SetHighBackStateTask(boolean enabled) {

        super(new PairingCommand(enabled), 100221);
        this.enabled = enabled;
    }

    @Override
    public String getTaskName() {

        return "SetHighBackStateTask";
    }

    public boolean getEnabled() {

        return enabled;
    }
}
