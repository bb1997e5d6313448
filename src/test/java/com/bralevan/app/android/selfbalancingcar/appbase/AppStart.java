package com.bralevan.app.android.selfbalancingcar.appbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppEnvironment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import stubs.ApiServer;
import stubs.Vehicle;

/**
 * The program's start, as its host runs it: Robolectric starts the manifest's launcher activity from a
 * MAIN/LAUNCHER intent, with the API server stand-in running and the setting pointing at it, follows each
 * screen that the app opens, and saves a PNG of each under target/screens/. On the first run the user
 * agrees to the privacy dialog. The host's part for the car (CarHost) is done and the vehicle stand-in
 * runs; the user taps the car tile, searches and taps the car found. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer api = new ApiServer();
        System.setProperty(AppEnvironment.PROP_BASE_URL, api.baseUrl());
        // The car: its service's binder registered, Bluetooth on, the vehicle stand-in running.
        Vehicle vehicle = CarHost.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            for (int screen = 1; next != null && screen < 10; screen++) {
                activity = launch(next);
                for (int i = 0; i < 20; i++) { // lets background work (the server image) land
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                String name = screen + "-" + activity.getClass().getSimpleName();
                save(activity.getWindow().getDecorView(), name);
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    save(dialog.getWindow().getDecorView(), name + "-dialog");
                    dialog.findViewById(R.id.tv_commit).performClick();
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                next = shadowOf(activity).getNextStartedActivity();
            }

            // The car tile of the device picker, a search, a tap on the car found: the car's dashboard.
            activity.findViewById(R.id.layout_car).performClick();
            ActivityDeviceMain carMain = (ActivityDeviceMain) launch(shadowOf(activity).getNextStartedActivity());
            CarHost.connect(carMain, vehicle);
            CarHost.idle(3000);
            save(carMain.getWindow().getDecorView(), "car-" + carMain.getClass().getSimpleName());
        } finally {
            vehicle.stop();
            System.clearProperty(AppEnvironment.PROP_BASE_URL);
            api.stop();
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void save(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
