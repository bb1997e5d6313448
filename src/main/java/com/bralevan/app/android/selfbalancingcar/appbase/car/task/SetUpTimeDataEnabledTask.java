/*
 * Sends a HeadlightCommand carrying enabled, failing with error code 100215. On success it stores
 * enabled in the shared CarState through setUpTimePageEnabled before passing success on, and the
 * forced flag decides whether an unchanged value is still written.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.HeadlightCommand;

public class SetUpTimeDataEnabledTask extends CommandTask {
    public CarState car;
    public boolean enabled;
    /**
     * False unless the three-argument constructor sets it.
     */
    public boolean forced;
    public SetUpTimeDataEnabledTask(CarState car, boolean enabled) {
        super(new HeadlightCommand(enabled), 100215);
        this.car = car;
        this.enabled = enabled;
    }

    public SetUpTimeDataEnabledTask(CarState car, boolean enabled, boolean forced) {
        this(car, enabled);
        this.forced = forced;
    }
    @Override
    public String getTaskName() {
        return "SetUpTimeDataEnabledTask";
    }

    @Override
    public void onSuccess() {
        // Updated before super.onSuccess runs; the skip branch in execute never calls this method.
        car.setUpTimePageEnabled(enabled);
        super.onSuccess();
    }

    @Override
    public void execute() {
        // Without forced, the write is skipped and success is reported when
        // car.isUpTimePageEnabled() already equals enabled.
        if (forced || car.isUpTimePageEnabled() != enabled) {
            super.execute();
        } else {
            callback.onSuccess();
        }
    }
}
