/*
 * Sends a ToggleCommand built from enabled, with error code 100226. execute only delegates to
 * CommandTask.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.ToggleCommand;

public class RemoteControlSwitcherTask extends CommandTask {

    public boolean enabled;

    public RemoteControlSwitcherTask(boolean enabled) {

        super(new ToggleCommand(enabled), 100226);
        this.enabled = enabled;
    }

    @Override
    public String getTaskName() {

        return "RemoteControlSwitcherTask";
    }

    public boolean getEnabled() {

        return enabled;
    }

    @Override
    public void execute() {

        super.execute();
    }
}
