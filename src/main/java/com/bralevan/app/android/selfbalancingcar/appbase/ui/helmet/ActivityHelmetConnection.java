/*
 * Waits for the phone to join the helmet's Wi-Fi network. It compares the IP from DeviceIdHelper
 * with AppEnvironment's helmet host and, on a match, opens ActivityHelmetFlash and finishes. The
 * check runs in onResume, on the Wi-Fi button, and in updateWifiState events from EventBus, which
 * is registered in onCreate and unregistered in onDestroy. While there is no match, the circle
 * spins, the Wi-Fi button leads to system Wi-Fi settings and the Bluetooth button to Bluetooth
 * settings. The guide text opens either the connection guide or a chooser of helmet models.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.WiFiBroadcastReceiver;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;

import app.helmet.video.DeviceIdHelper;
import app.util.AppEnvironment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityHelmetConnection extends AbstractAppCompatActivity {

    private Button wifiButton;
    private Button bleButton;
    private View backButton;
    private ObjectAnimator rotateAnimator;
    private View circleView;
    private View helmetChooser;
    private TextView guideText;
    private String TAG = ActivityHelmetConnection.class.getSimpleName();
    /**
     * Address last seen for this phone. It is refreshed in onCreate and onResume, taken from
     * events, and set to "" when an event reports no helmet connection.
     */
    private String helmetIp;

    @Override
    public void onBackPressed() {
        // Back closes the model chooser first and leaves the screen only when the chooser is
        // hidden.
        if(helmetChooser.getVisibility() == View.VISIBLE){
            helmetChooser.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        helmetIp = DeviceIdHelper.getIpAddress(this);
        setContentView(R.layout.activity_helmet_connection);
        backButton = findViewById(R.id.action_bar_button_back);
        circleView = findViewById(R.id.circle);
        wifiButton = findViewById(R.id.btn_wifi);
        bleButton = findViewById(R.id.btn_ble);
        guideText = findViewById(R.id.connect_guide);
        guideText.setText(R.string.how_to_connect);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelmetConnection.this.onBackPressed();
            }
        });
        wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Already on the helmet's network: skip the prompt and go straight to the flash
                // screen.
                if(AppEnvironment.getHelmetHost().equals(helmetIp)) {
                    startActivity(new Intent(v.getContext(), ActivityHelmetFlash.class));
                    finish();
                }else {
                    // Not on the helmet's network: the dialog leads to system Wi-Fi settings.
                    // Coming back from there triggers onResume, which checks again.
                    HelmetConfirmDialog helmetConfirmDialog = HelmetConfirmDialog.newInstanceWithoutCode(getString(R.string.tips), getString(R.string.wifi_init),new HelmetConfirmDialog.HelmetDialogListener() {
                        @Override
                        public void onConfirm(Dialog dialog, View view) {
                            dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }

                        @Override
                        public void onCancel(Dialog dialog, View view) {
                            dialog.dismiss();
                        }
                    });
                    helmetConfirmDialog.show(getSupportFragmentManager(),"DialogHelmet");
                }
            }
        });

        bleButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        });

        // Two full turns (0 to 720 degrees) every 3000 ms, repeated until onStop cancels the
        // animator.
        rotateAnimator = ObjectAnimator.ofFloat(circleView,"rotation",0,720);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        rotateAnimator.setDuration(3000);

        helmetChooser = findViewById(R.id.choose_helmet);
        findViewById(R.id.helmet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helmetChooser.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.helmet_c5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each model button hides the chooser and opens the guide with its model code
                // ("C5", "C6" or "C8") as the extra.
                helmetChooser.setVisibility(View.GONE);
                Intent it = new Intent(view.getContext(),ActivityHelmetConnectionGuide.class);
                it.putExtra(ActivityHelmetConnectionGuide.EXTRA_HELMET_MODE, "C5");
                startActivity(it);
            }
        });
        findViewById(R.id.helmet_c6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helmetChooser.setVisibility(View.GONE);
                Intent it = new Intent(view.getContext(),ActivityHelmetConnectionGuide.class);
                it.putExtra(ActivityHelmetConnectionGuide.EXTRA_HELMET_MODE, "C6");
                startActivity(it);
            }
        });
        findViewById(R.id.helmet_c8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helmetChooser.setVisibility(View.GONE);
                Intent it = new Intent(view.getContext(),ActivityHelmetConnectionGuide.class);
                it.putExtra(ActivityHelmetConnectionGuide.EXTRA_HELMET_MODE, "C8");
                startActivity(it);
            }
        });
        guideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With Wi-Fi already connected, the guide opens directly for "C5" and no model is
                // asked for; otherwise the chooser appears.
                if(ApplicationMain.isWifiConnected(v.getContext())){
                    Intent it = new Intent(v.getContext(),ActivityHelmetConnectionGuide.class);
                    it.putExtra(ActivityHelmetConnectionGuide.EXTRA_HELMET_MODE, "C5");
                    startActivity(it);
                }else{
                    helmetChooser.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, for example after returning from Wi-Fi settings, so
        // joining the helmet network there moves on at once.
        helmetIp = DeviceIdHelper.getIpAddress(this);
        if(AppEnvironment.getHelmetHost().equals(helmetIp)) {
            wifiButton.setText(R.string.connect);
            startActivity(new Intent(wifiButton.getContext(), ActivityHelmetFlash.class));
            finish();
        }else {
            wifiButton.setText(R.string.connect_wifi);
            // Spinning starts only while not connected and stops in onStop.
            rotateAnimator.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        rotateAnimator.cancel();
    }

    @Subscribe
    public void updateWifiState(WiFiBroadcastReceiver.ConnectionStatus connectionStatus){
        // A match needs a non-null, connected status whose IP equals the helmet host; any other
        // status clears helmetIp and restores the Wi-Fi prompt label.
        if(connectionStatus != null && connectionStatus.isConnected() && AppEnvironment.getHelmetHost().equals(connectionStatus.getIp())) {
            helmetIp = connectionStatus.getIp();
            // EventBus is registered before the views are looked up in onCreate, so the button may
            // still be null when an event arrives.
            if(wifiButton != null) {
                wifiButton.setText(R.string.connect);
                startActivity(new Intent(this, ActivityHelmetFlash.class));
                finish();
            }
        }else {
            helmetIp = "";
            if(wifiButton != null) {
                wifiButton.setText(R.string.connect_wifi);
            }
        }
    }
}
