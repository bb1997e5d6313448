package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar.WorkMode;

/**
 * The car model the tasks read before sending, to skip repeated commands. Some tasks write back to
 * it after a command succeeds.
 */
public interface CarState {

    WorkMode getState();

    boolean isSelfBalancing();

    boolean isLocked();

    boolean isBatteryLow();

    float getSpeed();

    /**
     * The page whose stream is on now. SwitchPageTask closes this page before opening the new one.
     */
    PageType getPage();

    boolean isPowerOn();

    boolean isBasicDataEnabled();

    boolean isHeadLightOn();

    void setHeadLightOn(boolean isOn);

    boolean isInfraRedOn();

    void setInfraRedState(boolean isOn);

    boolean isHighBackEnabled();

    void setHighBackState(boolean isEnabled);

    void setSpeedDataEnabled(boolean enabled);

    void setBasicDataEnabled2(boolean enabled);

    void setBatteryDataEnabled(boolean enabled);

    void setUpTimeDataEnabled(boolean enabled);

    void setVoltageDataEnabled(boolean enabled);

    void setRemoteControlActive(boolean active);

    void setGestureDataEnabled(boolean enabled);
}
