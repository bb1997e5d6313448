/*
 * Shows the helmet file gallery and, over it, a Bluetooth panel that appears while a helmet device
 * is linked over Bluetooth. The panel's buttons either ask to dismiss the warning or open the
 * system Bluetooth settings. Three sources feed the shared connectedDeviceName and ignored fields:
 * a headset profile proxy queried once at creation, a broadcast receiver for adapter-state and ACL
 * events, and the ignore dialog. onResume and the receiver callbacks then decide from those fields
 * whether the panel shows. Whenever the panel exists and is asked to show, playing videos are
 * released. The receiver and profile proxy are set up in onCreate and released in onDestroy.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;

import java.util.List;

import bluetooth.BluetoothStateReceiver;
import app.dialog.OkDialog;
import app.helmet.video.HelmetCommands;
import app.util.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class ActivityHelmetGallery extends AbstractAppCompatActivity {

    public final String TAG = "ActivityHelmetGallery";

    /**
     * Registered at the end of onCreate for adapter-state, ACL-connected and ACL-disconnected
     * broadcasts. Adapter-off and disconnect events both clear the stored name and hide the panel.
     */
    public BluetoothStateReceiver stateReceiver = new BluetoothStateReceiver(new BluetoothStateReceiver.Callback() {
        @Override
        public void onBluetoothTurningOn() {
        }

        @Override
        public void onBluetoothOn() {
            bluetoothEnabled = true;
        }

        @Override
        public void onBluetoothTurningOff() {

        }

        @Override
        public void onBluetoothOff() {
            bluetoothEnabled = false;
            clearDeviceAndHide();
        }

        @Override
        public void onAclConnected(BluetoothDevice device) {
            // Only a helmet connection overwrites the stored name. A later non-helmet connection
            // leaves a linked helmet and its panel in place.
            String name = device.getName();
            if(HelmetCommands.isHelmetDevice(name)){
                connectedDeviceName = name;
                showPanelAndReleaseVideo();
            }else if(!HelmetCommands.isHelmetDevice(connectedDeviceName)){
                clearDeviceAndHide();
            }
        }

        @Override
        public void onAclDisconnected() {
            // Fires for any device's disconnect, helmet or not, so a non-helmet device dropping
            // also clears a linked helmet's name.
            clearDeviceAndHide();
        }
    });

    public Button ignoreButton;
    public Button turnOffButton;
    public View topPanel;
    public View bluetoothPanel;

    public boolean bluetoothEnabled;
    public boolean ignored;

    public BluetoothAdapter adapter;
    public BluetoothHeadset headset;
    public String connectedDeviceName;

    /**
     * ignored is set before the dialog opens, so the panel stays suppressed even if the user never
     * confirms. The shown code never resets it, so onResume keeps hiding the panel for the rest of
     * this activity's life.
     */
    private void showDisconnectConfirm() {
        ignored = true;
        OkDialog dialog = new OkDialog(ActivityHelmetGallery.this, getString(R.string.title_disconnect_confirm), getString(R.string.helmet_bluetooth_hint));
        dialog.setCallback(new OkDialog.OkCallback() {
            @Override
            public void onConfirm() {
                clearDeviceAndHide();
            }
        });
        dialog.show(0);
    }

    /**
     * Leaves the name as an empty string rather than null, so later isHelmetDevice checks get a
     * string.
     */
    private void clearDeviceAndHide() {
        connectedDeviceName = "";
        if (bluetoothPanel != null) {
            bluetoothPanel.setVisibility(View.GONE);
        }
    }

    /**
     * The panel only becomes visible when it is not ignored. JCVideoPlayer.releaseAllVideos() runs whenever the
     * panel exists, ignored or not.
     */
    private void showPanelAndReleaseVideo() {
        if (bluetoothPanel != null) {
            if (bluetoothPanel.getVisibility() == View.GONE || bluetoothPanel.getVisibility() == View.INVISIBLE) {
                if (!ignored) {
                    bluetoothPanel.setVisibility(View.VISIBLE);
                }
            }
            JCVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Debug builds only: StrictMode logs thread and VM policy violations without crashing.
        if(ApplicationMain.isDebug(this)){
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }

        adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter != null){
            bluetoothEnabled = adapter.isEnabled();
            int state = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            // A headset link that is still connecting is treated like a connected one.
            if (BluetoothProfile.STATE_CONNECTED == state || state == BluetoothProfile.STATE_CONNECTING){
                Logger.logDebug(TAG, "STATE_CONNECTED");
                // The proxy arrives asynchronously through onServiceConnected, possibly after
                // onResume has already run.
                adapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        Logger.logNotice(TAG, "onServiceConnected");
                        if(profile == BluetoothProfile.HEADSET){
                            // adapter is nulled in onDestroy, so a proxy arriving after
                            // destruction is closed at once through the default adapter instead of
                            // being kept.
                            if(adapter == null){
                                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                                return;
                            }
                            headset = (BluetoothHeadset)proxy;
                            List<BluetoothDevice> devices = headset.getConnectedDevices();
                            // Keeps the name of the last connected device whose audio link is not
                            // active. It only records the name; panel visibility is decided later
                            // in onResume or by an ACL event.
                            for(BluetoothDevice device : devices){
                                if(!headset.isAudioConnected(device)){
                                    connectedDeviceName = device.getName();
                                }
                            }
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                        Logger.logDebug(TAG, "onServiceDisconnected");
                        if(profile == BluetoothProfile.HEADSET){
                            // Dropping the reference keeps onDestroy from closing a proxy the
                            // system has already disconnected.
                            headset = null;
                        }
                    }
                }, BluetoothProfile.HEADSET);
            }else{
                Logger.logNotice(TAG, "NOT STATE_CONNECTED");
            }
        }

        setContentView(R.layout.activity_gallery);

        topPanel = findViewById(R.id.topPanel);
        bluetoothPanel = findViewById(R.id.bluetooth);

        ignoreButton = (Button) findViewById(R.id.ignore);
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisconnectConfirm();
            }
        });
        turnOffButton = (Button) findViewById(R.id.turnOffBluetooth);
        turnOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        });

        topPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any state other than GONE, including INVISIBLE, sends the top panel's touches to
                // the Bluetooth panel. Returning false otherwise lets the touch go on as if
                // unhandled.
                if(bluetoothPanel != null && bluetoothPanel.getVisibility() != View.GONE){//makes touch when bluetooth panel is visible
                    return bluetoothPanel.dispatchTouchEvent(event);
                }
                return false;
            }
        });

        showFragment(R.id.galleryContainer, new HelmetFileTabFragment(), HelmetFileTabFragment.TAG);

        // Registering last means the receiver's callbacks find bluetoothPanel already looked up.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(stateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(headset != null){
            // headset is non-null only after onServiceConnected ran, so the proxy is closed only
            // if it was delivered.
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        }
        // Nulling adapter is what the late onServiceConnected check relies on.
        adapter = null;
        unregisterReceiver(stateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The panel shows only for a stored helmet name while not ignored. Every other case hides
        // it, including a name recorded by the proxy while the panel was hidden.
        if (HelmetCommands.isHelmetDevice(connectedDeviceName) && !ignored) {
            showPanelAndReleaseVideo();
        } else {
            bluetoothPanel.setVisibility(View.GONE);
        }

    }


}
