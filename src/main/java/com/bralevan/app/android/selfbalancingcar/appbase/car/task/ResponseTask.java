/*
 * StepCommandTask that sends a TiltSettingCommand built from value, with error code 100209.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.TiltSettingCommand;

public class ResponseTask extends StepCommandTask {

	public float value;

	public ResponseTask(float value) {

        super(new TiltSettingCommand(value), 100209);
		this.value = value;
	}

	@Override
	public String getTaskName() {

		return "ResponseTask";
	}

	public float getValue() {

		return value;
	}
}
