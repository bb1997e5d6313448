/*
 * Gates a speed response task on the car: model S8S always runs the inherited execute, while other
 * models run it only when IDLE or POWER_ASSISTED below speed 10, and otherwise report error
 * 100219.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import android.text.TextUtils;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;

public class ConditionalSpeedTask extends ResponseTask {
    public CarState car;

    public ConditionalSpeedTask(float speed, CarState car) {
        super(speed);
        this.car = car;
    }

    @Override
    public void execute() {
        // The model check runs before any car state is read.
        if (TextUtils.equals(((SelfBalancingCar) device).getModelName(), "S8S")) {
            super.execute();
        } else if (car.getState() == SelfBalancingCar.WorkMode.IDLE || (car.getState() == SelfBalancingCar.WorkMode.POWER_ASSISTED && !(car.getSpeed() >= 10))) {
            super.execute();
        } else {
            callback.onError(100219);
        }
    }
}
