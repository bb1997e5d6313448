/*
 * Read-and-write view of the car that the page, refresh and lock tasks share. The tasks read work
 * mode, speed, lock state and the current page to decide what to send. They write page flags back
 * after a command succeeds.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar.WorkMode;

public interface CarState {

    WorkMode getState();

    boolean isGesturePageEnabled();

    boolean isLocked();

    boolean isUpTimePageEnabled();

    float getSpeed();

    PageType getPage();

    boolean isSpeedPageEnabled();

    boolean isBasicDataEnabled();

    boolean isBatteryPageEnabled();

    void setGesturePageEnabled(boolean enabled);

    boolean isVoltagePageEnabled();

    void setInfraRedState(boolean isOn);

    boolean isEngineeringPageEnabled();

    void setHighBackState(boolean isEnabled);

    /**
     * RefreshDataTask calls this with true as its final step, after the forced speed-data command
     * succeeds.
     */
    void setSpeedDataEnabled(boolean enabled);

    /**
     * SetBasicDataEnabledTask calls this only from its onSuccess, with the value its command
     * carried.
     */
    void setBasicDataEnabled2(boolean enabled);

    void setSpeedPageEnabled(boolean enabled);

    void setEngineeringPageEnabled(boolean enabled);

    void setBatteryPageEnabled(boolean enabled);

    void setUpTimePageEnabled(boolean enabled);

    void setVoltagePageEnabled(boolean enabled);
}
