/*
 * Pages that SwitchPageTask and the refresh tasks map to data-enable sub-tasks.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

public enum PageType {

	HOME, BASIC, BATTERY, SPEED, UP_TIME, VOLTAGE, GESTURE, ENGINEERING_DEBUG
}
