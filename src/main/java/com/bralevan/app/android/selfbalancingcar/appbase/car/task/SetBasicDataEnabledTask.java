/*
 * Sends a BuzzerCommand built from enabled, with error code 100212, and records the result in
 * carState as basic data.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.BuzzerCommand;

public class SetBasicDataEnabledTask extends CommandTask {

    public boolean enabled;
    public CarState carState;
    /**
     * Left false by the two-argument constructor. The refresh tasks pass true so the command is
     * always sent.
     */
    public boolean forced;

    public SetBasicDataEnabledTask(CarState carState, boolean enabled) {

        super(new BuzzerCommand(enabled), 100212);
        this.carState = carState;
        this.enabled = enabled;
    }

    public SetBasicDataEnabledTask(CarState carState, boolean enabled, boolean forced) {

        this(carState, enabled);
        this.forced = forced;
    }

	@Override
	public String getTaskName() {

		return "SetBasicDataEnabledTask";
	}

    @Override
    public void execute() {

        // Unless forced, a value that already matches carState reports success without sending. In
        // that case the onSuccess below is not called.
        if (!forced && carState.isBasicDataEnabled() == enabled) {
            callback.onSuccess();
        } else {
            super.execute();
        }
    }

    @Override
    public void onSuccess() {

        carState.setBasicDataEnabled2(enabled);
        super.onSuccess();
    }
}
