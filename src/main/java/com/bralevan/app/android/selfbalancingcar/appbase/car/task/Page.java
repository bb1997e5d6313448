/*
 * Enumerates eight page identifiers, from HOME to ENGINEERING_DEBUG.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

public enum Page {
    HOME,
    BASIC,
    BATTERY,
    SPEED,
    UP_TIME,
    VOLTAGE,
    GESTURE,
    ENGINEERING_DEBUG,
}
