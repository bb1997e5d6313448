package com.bralevan.app.android.selfbalancingcar.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceCyclingTrack;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The car's screens: device main, search, connect dialogs, dashboard, info pages, cycling track. */
@RunWith(RobolectricTestRunner.class)
public class CarScreensTest {

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void cyclingTrackDrawsItsTrackFromTheLocationUpdates() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, FragmentMainDeviceCyclingTrack.class).putExtra("titleName", "Track");
        assertNotNull("reached by its intent", app.getPackageManager().resolveActivity(intent, 0));
        FragmentMainDeviceCyclingTrack page = Robolectric.buildActivity(FragmentMainDeviceCyclingTrack.class, intent).setup().get();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // Fixes 2.5 s apart (the page keeps its time by the wall clock): the first starts the
        // track, one 5 m on is dropped, one 20 m on joins.
        double[] latitudes = {30.0, 30.000045, 30.00018};
        int[] points = {1, 1, 2};
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            page.lastUpdateTime -= 2500;
            shadowOf(locations).simulateLocation(fix(latitudes[i], 120.0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(points[i], page.polylineOptions.getPoints().size());
        }
        assertEquals(30.00018, page.polylineOptions.getPoints().get(1).latitude, 1e-9);

        page.findViewById(R.id.action_bar_button_back).performClick();
        assertTrue(page.isFinishing());
    }
}
