/*
 * Lock write that first checks whether the car may be locked; an unlock request always proceeds.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar.WorkMode;

public class SetLockState1Task extends WriteLockStateTask {

    public boolean lockRequested;
    public CarState carState;

    public SetLockState1Task(boolean lockRequested, CarState carState) {

        super(lockRequested);
        this.carState = carState;
        this.lockRequested = lockRequested;
    }

    @Override
    public String getTaskName() {

        return "SetLockState1Task";
    }

    @Override
    public void execute() {

        // Locking is refused with 100218 unless the car is IDLE, or POWER_ASSISTED below 10.0.
        // POWER_ASSISTED at 9.5 proceeds and at 10.0 fails. Any other non-idle mode fails at any
        // speed.
        if (lockRequested && (carState.getState() != WorkMode.IDLE) &&
                (carState.getState() != WorkMode.POWER_ASSISTED || carState
                        .getSpeed() >= 10.0f)) {

            callback.onError(100218);
        } else {

            super.execute();
        }
    }

}
