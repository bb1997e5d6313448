/*
 * Lock write guarded by speed; an unlock request always proceeds.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar.WorkMode;

public class SetLockState2Task extends WriteLockStateTask {

    public boolean lockRequested;
    public CarState carState;

    public SetLockState2Task(boolean lockRequested, CarState carState) {

        super(lockRequested);
        this.carState = carState;
        this.lockRequested = lockRequested;
    }

    @Override
    public String getTaskName() {

        return "SetLockState2Task";
    }

    @Override
    public void execute() {

        // Locking is refused with 100218 when the car is not IDLE and speed is 0.5 or more. A
        // non-idle car at 0.4 locks; at 0.5 it does not. IDLE proceeds at any speed.
        if (lockRequested && (carState.getState() != WorkMode.IDLE) &&
                (carState.getSpeed() >= .5f)) {

            callback.onError(100218);
        } else {

            super.execute();
        }
    }

}
