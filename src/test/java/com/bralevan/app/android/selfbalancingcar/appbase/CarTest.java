package com.bralevan.app.android.selfbalancingcar.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Vehicle;

/** The car's core jobs, from the car's main screen, against the vehicle stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

    @Test
    public void scanListsTheCarAndConnectingReadsItsRevisions() {
        Vehicle vehicle = CarHost.start();
        ActivityDeviceMain main = CarHost.openDeviceMain();
        SelfBalancingCar car = CarHost.connect(main, vehicle);
        assertEquals(3, car.getStateId());
        assertEquals(vehicle.hardwareRevision, car.getHardwareRevision());
        assertEquals(vehicle.firmwareRevision, car.getFirmwareRevision());
        assertEquals(vehicle.softwareRevision, car.getSoftwareRevision());
    }
}
