/*
 * Sends a StandbyCommand built from the enabled flag through CommandTask with error code 100255.
 * isEnabled returns the requested flag, not a value read back.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.StandbyCommand;

public class SetFlexModeTask extends CommandTask {

    public boolean enabled;

    public SetFlexModeTask(boolean enabled) {
        super(new StandbyCommand(enabled), 100255);
        this.enabled = enabled;
    }

    @Override
    public String getTaskName() {
        return "SetFlexModeTask";
    }

    public boolean isEnabled() {
        return enabled;
    }

}
