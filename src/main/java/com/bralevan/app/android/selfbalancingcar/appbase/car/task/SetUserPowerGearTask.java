/*
 * Sends a SpeedSettingCommand with the requested power gear through CommandTask, with error code
 * 100227, but only when carState permits it.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import app.command.SpeedSettingCommand;

/**
 * 设置私人动力档
 * 
 */
public class SetUserPowerGearTask extends CommandTask {

    public float powerGear;
    public CarState carState;

    public SetUserPowerGearTask(float powerGear, CarState carState) {
        super(new SpeedSettingCommand(powerGear), 100227);
        this.powerGear = powerGear;
        this.carState = carState;
    }

    @Override
    public String getTaskName() {
        return "SetUserPowerGearTask";
    }

    public float getPowerGear() {
        return powerGear;
    }

    @Override
    public void execute() {
        // The write is allowed only when the car is idle, or power-assisted with speed below 10.0.
        // For example, power-assisted at 12.0, or any other mode, fails with 100219 and sends
        // nothing.
        if (carState.getState() != SelfBalancingCar.WorkMode.IDLE && (carState.getState() != SelfBalancingCar.WorkMode.POWER_ASSISTED || carState.getSpeed() >= 10.0f)) {
            callback.onError(100219);
            return;
        }
        super.execute();
    }

}
