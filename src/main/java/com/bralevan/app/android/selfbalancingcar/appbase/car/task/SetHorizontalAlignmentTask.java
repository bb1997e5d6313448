/*
 * Sends a BeepCommand built from enabled, with error code 100210.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.BeepCommand;

public class SetHorizontalAlignmentTask extends CommandTask {

	public boolean enabled;

	public SetHorizontalAlignmentTask(boolean enabled) {

        super(new BeepCommand(enabled), 100210);
		this.enabled = enabled;
	}

	@Override
	public String getTaskName() {

		return "SetHorizontalAlignmentTask";
	}

	public boolean getEnabled() {

		return enabled;
	}
}
