/*
 * Sends a GuardCommand built from enabled, with error code 100228.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.GuardCommand;

public class SetInfraRedStateTask extends CommandTask {

	public boolean enabled;

	public SetInfraRedStateTask(boolean enabled) {

        super(new GuardCommand(enabled), 100228);
		this.enabled = enabled;
	}

	@Override
	public String getTaskName() {

		return "SetInfraRedStateTask";
	}

	public boolean getEnabled() {

		return enabled;
	}
}
