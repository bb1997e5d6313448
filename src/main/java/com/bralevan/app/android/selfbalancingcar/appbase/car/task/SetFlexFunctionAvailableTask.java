/*
 * Sends a DisableCommand built from the enabled flag through CommandTask, reporting 100265 on
 * failure. isEnabled returns the requested flag, not a device reading.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.DisableCommand;

public class SetFlexFunctionAvailableTask extends CommandTask {

    public boolean enabled;

    public SetFlexFunctionAvailableTask(boolean enabled) {
        super(new DisableCommand(enabled), 100265);
        this.enabled = enabled;
    }

    @Override
    public String getTaskName() {
        return "SetFlexFunctionAvailableTask";
    }

    public boolean isEnabled() {
        return enabled;
    }

}
