/*
 * Sends a ReportingCommand built from the enabled flag through CommandTask with error code 100253.
 * isAvailable returns true unconditionally.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.ReportingCommand;

public class SetFollowControlStateTask extends CommandTask {

    public boolean enabled;

    public SetFollowControlStateTask(boolean enabled) {
        super(new ReportingCommand(enabled), 100253);
        this.enabled = enabled;
    }

    @Override
    public String getTaskName() {
        return "SetFollowControlStateTask";
    }

    public boolean isAvailable() {
        return true;
    }

}
