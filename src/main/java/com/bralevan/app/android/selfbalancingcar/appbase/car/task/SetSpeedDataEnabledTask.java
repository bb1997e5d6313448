/*
 * Sends a SpeedDataEnabledCommand carrying enabled, failing with error code 100214. On success it
 * stores enabled in the shared CarState through setSpeedPageEnabled before passing success on, and
 * the forced flag decides whether an unchanged value is still written.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import command.SpeedDataEnabledCommand;

public class SetSpeedDataEnabledTask extends CommandTask {
    public CarState car;
    public boolean enabled;
    /**
     * False unless the three-argument constructor sets it.
     */
    public boolean forced;
    public SetSpeedDataEnabledTask(CarState car, boolean enabled) {
        super(new SpeedDataEnabledCommand(enabled), 100214);
        this.car = car;
        this.enabled = enabled;
    }

    public SetSpeedDataEnabledTask(CarState car, boolean enabled, boolean forced) {
        this(car, enabled);
        this.forced = forced;
    }
    @Override
    public String getTaskName() {
        return "SetSpeedDataEnabledTask";
    }

    @Override
    public void onSuccess() {
        // Updated before super.onSuccess runs; the skip branch in execute never calls this method.
        car.setSpeedPageEnabled(enabled);
        super.onSuccess();
    }

    @Override
    public void execute() {
        // Without forced, the write is skipped and success is reported when
        // car.isSpeedPageEnabled() already equals enabled.
        if (forced || car.isSpeedPageEnabled() != enabled) {
            super.execute();
        } else {
            callback.onSuccess();
        }
    }
}
