/*
 * Adds a car-state guard in front of the max-speed write inherited from
 * WriteUserMaxSpeedOfNormalModeTask.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;

public class WriteUserMaxSpeedTask extends WriteUserMaxSpeedOfNormalModeTask {

    public CarState carState;

    public WriteUserMaxSpeedTask(float speed, CarState carState) {
        super(speed);
        this.carState = carState;
    }

    @Override
    public void execute() {
        // The write is allowed only when idle, or power-assisted below 10.0. For example,
        // power-assisted at exactly 10.0 fails with 100220 and nothing is sent.
        if ((carState.getState() != SelfBalancingCar.WorkMode.IDLE) && (carState.getState() != SelfBalancingCar.WorkMode.POWER_ASSISTED || carState.getSpeed() >= 10.0f)) {
            callback.onError(100220);
            return;
        }
        super.execute();
    }
}
