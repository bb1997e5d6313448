package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.LevelListDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.car.LockInfo;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.WiFiBroadcastReceiver;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityGestureControl;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityHandleBarControl;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.fragment.BaseContainerFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.ActivityHelmetConnection;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.ActivityHelmetFlash;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.HelmetFlashFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.CameraPreview;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.MyGridView;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.Speedometer;
import com.umeng.analytics.MobclickAgent;

import app.dialog.CancelDialog;
import app.dialog.ErrorDialog;
import app.helmet.video.DeviceIdHelper;
import app.device.control.DeviceManager;
import menu.MenuAdapter;
import menu.MenuItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.util.AppEnvironment;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FragmentMainDeviceDetail extends BaseContainerFragment implements OnClickListener,
        DeviceManager.DeviceStateListener, OnItemClickListener, OnItemLongClickListener {
    /**
     * Used as the log tag and returned by getFragmentTag. It is also the back-stack entry name
     * that showFragment records and that onActivityResult pops back to.
     */
    public static final String TAG = "FragmentMainDeviceDetail";
    /**
     * The car shown on the dashboard, or null when none is selected. onActivityCreated and
     * onSelectedDeviceChanged replace it. onDeviceUpdated compares incoming devices with it by
     * reference and ignores any other instance.
     */
    public SelfBalancingCar device;
    /**
     * The hosting activity cast to DeviceManager in onActivityCreated. enableDrawer registers this
     * fragment with it and disableDrawer unregisters it; onClick also uses it to disconnect.
     */
    public DeviceManager host;
    /**
     * Set in onCreateView. It is used for auto-connect, refreshConnection, the "app.conf"
     * preferences, the available-device map, and release in onDestroy.
     */
    public ActivityDeviceMain deviceActivity;
    /**
     * Filled by hasLastDevice from the saved preference. onScanningChanged looks it up in the
     * activity's available-device map to decide whether to fall back to the search page.
     */
    public String lastDeviceAddress;
    /**
     * Alpha that a drawer menu tile's theme view returns to when its click animation ends; the
     * animation raises it to 0.6 while running.
     */
    public static final float DIM_ALPHA = 0.2f;
    public static final int DEFAULT_ZERO = 0;
    // home page widgets
    public View rootView;
    /**
     * These widget fields are assigned by bindViews from the inflated layout before any update
     * method runs. The update methods and bindDeviceControls dereference them without null checks,
     * so the layout must contain each id.
     */
    public Speedometer speedometer;
    public LinearLayout bottomLayout;
    public LinearLayout menuButtonLayout;
    public LinearLayout searchButtonLayout;
    public LinearLayout settingButtonLayout;
    public RelativeLayout cameraLayout;
    public CameraPreview overlayView;
    public ImageView logoView;
    public RelativeLayout headlightHornLayout;
    public LinearLayout flexStateAllLayout;
    public LinearLayout distanceLayout;
    public LinearLayout flexStateTopLayout;
    public TextView flexStateText;
    public ImageView flexStateSwitch;
    public ImageView hornSwitch;
    public ImageView headlightSwitch;
    public ImageView powerSwitch;
    public TextView flexStateAutoText;
    public TextView braceletElectText;
    public TextView deviceTypeText;
    public TextView flexOffButton;
    public TextView flexStopButton;
    public TextView flexOnButton;
    public ImageView flexActionBgView;
    public TextView compassText;

    /**
     * Looked up on the activity rather than the fragment's own view, because the grid sits in the
     * drawer layout. setupMenuAdapter attaches a fresh adapter to it on each refresh.
     */
    public MyGridView gridView;
    /**
     * Rebuilt in place by buildMenuItems. onItemClick indexes it by the clicked position, so its
     * order must match the order the adapter shows.
     */
    public List<MenuItem> menuItems = new ArrayList<>();

    /**
     * Toggled from the flex auto text. While true and flex is on, the gear handler in
     * onDeviceUpdated reverses the action at each end stop, so the mechanism keeps cycling between
     * shrink and extend.
     */
    public boolean flexAutoEnabled;
    /**
     * True until the first onStart. That start either auto-connects to the last device or opens
     * the search page; every later start reloads device data instead.
     */
    public boolean firstConnect = true;
    /**
     * Guards enableDrawer and disableDrawer so the listener is registered and unregistered in
     * pairs. The three update*Ui methods also set it true, and onHiddenChanged clears it when the
     * fragment is shown again.
     */
    public boolean drawerOpen;
    /**
     * dismissOverlay acts only while this is true and clears it after removing the camera views.
     */
    public boolean overlayShown = false;
    /**
     * Created in onCreate, registered with the orientation sensor in onResume and unregistered in
     * onPause, so compass updates stop while the fragment is paused.
     */
    public SensorListener sensorListener;
    public SensorManager sensorManager;
    /**
     * Timestamp of the last vibration decision in updateWarningStatus. Vibration state changes at
     * most once per 2000 ms, however often warnings arrive.
     */
    public long lastBeepTime;
    /**
     * Last error and warning codes from the device. The non-connected layouts reset both to -1,
     * and the 10200 and 10201 updates each replace one value and then pass both to
     * updateWarningStatus.
     */
    public int errorCode;
    public int warningCode;

    //Screen width & height
    public int screenWidth;
    /**
     * Display size in pixels, read in onActivityCreated. The width sizes the lock and power
     * switches, and the height sizes the bottom button bar.
     */
    public int screenHeight;


    /**
     * Counts logo taps toward the hidden debug page. It is reset on the fifth tap, or by handler
     * message 1, which is sent 2000 ms after the first tap.
     */
    public int	logoClickCount=0;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Message what 1 clears the logo tap count, loadDeviceData posts the delayed
     * firmware check here, and onDestroy removes all pending work.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    logoClickCount = 0;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One-stream SoundPool plus the id of the sound loaded in onCreate. processSample plays it on
     * a weak-signal alarm, and onDestroy releases the pool.
     */
    public SoundPool soundPool;
    public int soundId;
    /**
     * True between onResume and onStop. Device events use it to decide whether to show dialogs or
     * jump to remote control.
     */
    public boolean resumed;
    /**
     * Kept so onScanningChanged can dismiss the auto-connect dialog once scanning stops.
     */
    public CancelDialog loadingDialog;
    /**
     * Starts as the address from DeviceIdHelper in onCreate, then updateWifiState overwrites it.
     * onItemClick compares it with the helmet host to pick the helmet page.
     */
    public String hostAddress;
    public ErrorDialog errorDialog;
    /**
     * Resource id of the error dialog on screen, used by showErrorDialog to skip repeats. It
     * starts at -1, and dismissErrorDialog sets it to -111 so the next request for any id shows
     * again.
     */
    public int lastErrorRes = -1;

    /**
     * Listens to the orientation sensor. values[SensorManager.DATA_X] is the first value of the
     * event, which the listener turns into a compass label and stores negated in pitch.
     */
    public final class SensorListener implements SensorEventListener {
        public float pitch = 0;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                float value = event.values[SensorManager.DATA_X];
                compassText.setText(getCompassDirection(value));
                pitch = -value;

            }
        }
    }

    /**
     * Swaps the activity's container for the given fragment with fade animations on enter, exit
     * and pop. The transaction is added to the back stack without a name, so Back returns here.
     */
    public final void replaceFragment(String tag, Fragment fragment, int resId) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(resId, fragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void updateSpeed(float speed) {
        speedometer.setSpeedValue(speed);
    }

    /**
     * The button is in the activity's layout, not this fragment's. It is shown when the device is
     * in standby or has state id 3, and hidden otherwise or when there is no device. The click
     * listener is rebound on every call so onClick handles disconnect_btn.
     */
    private void updateDisconnectButton() {
        Button disconnectButton = (Button) getActivity()
                .findViewById(R.id.disconnect_btn);
        disconnectButton.setOnClickListener(this);

        if (device != null) {
            if (device.isStandby())
                disconnectButton.setVisibility(View.VISIBLE);
            else if (device.getStateId() == 3)
                disconnectButton.setVisibility(View.VISIBLE);
            else
                disconnectButton.setVisibility(View.GONE);
        } else {
            disconnectButton.setVisibility(View.GONE);
        }
    }

    /**
     * Despite its name, builds an ErrorDialog from the string resource instead of a Toast. No
     * reference is kept, so this class cannot dismiss it later.
     */
    private void showToast(int drawerMenuText) {
        new ErrorDialog(getActivity(), getActivity().getString(drawerMenuText));
    }

    private void showErrorMessage(String message) {
        new ErrorDialog(getContext(), message);
    }

    /**
     * Keeps the dialog so onScanningChanged can dismiss it when scanning ends.
     */
    private void showLoadingDialog(String info) {
        loadingDialog = new CancelDialog(getContext(), info);
    }

    private void setSpeedometerActive(boolean active) {
        speedometer.setShowSpeed(active);
    }

    /**
     * Rebuilds the drawer menu first, because the inserted menu entry depends on the current
     * device, and then syncs the disconnect button.
     */
    private void refreshAll() {
        setupMenuAdapter();
        updateDisconnectButton();
    }

    /**
     * The speedometer always shows the percent. The global battery value in AppEnvironment is
     * updated only when the device has a non-empty model name, so the 0 sent on disconnect from a
     * nameless device leaves it unchanged.
     */
    private void setPowerPercent(int percent) {
        if (device != null && !TextUtils.isEmpty(device.getModelName())) {
            AppEnvironment.updateBatteryPercent(percent);
        }
        speedometer.setPowerPercent(percent);
    }

    /**
     * Null becomes an empty string so the label is cleared instead of throwing; surrounding
     * whitespace is trimmed before display.
     */
    private void setBluetoothName(String blueToothName) {
        TextView bluetoothNameTV = (TextView) getActivity().findViewById(
                R.id.tv_blue_tooth_name);
        if (blueToothName == null)
            blueToothName = "";

        bluetoothNameTV.setText(blueToothName.trim());
    }

    /**
     * Each refresh makes a new adapter over the shared menuItems list and re-attaches both click
     * listeners, so the grid always reflects the latest buildMenuItems result.
     */
    private void setupMenuAdapter() {
        buildMenuItems();
        MenuAdapter adp = new MenuAdapter(menuItems, getContext());

        gridView.setAdapter(adp);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        adp.notifyDataSetChanged();
    }

    private void setDeviceName(String deviceName) {
        TextView nameTV = (TextView) getActivity().findViewById(
                R.id.tv_device_name);
        if (deviceName == null)
            deviceName = "";

        nameTV.setText(deviceName);
    }

    /**
     * Builds seven fixed entries and then inserts one device-dependent entry at index 4, giving
     * eight items. Example: with remote control supported the order is base info, runtime, speed,
     * voltage, remote control, setting, help, helmet. Without a device the battery page takes
     * index 4.
     */
    private void buildMenuItems() {
        List<MenuItem> tmp = new ArrayList<MenuItem>();
        tmp.add(new MenuItem(getActivity().getString(R.string.slider_menu_baseInfo),
                R.drawable.slider_base_info_menu, FragmentMainDeviceBaseInfo.class,
                "FragmentMainDeviceBaseInfo"));
        tmp.add(new MenuItem(getActivity().getString(R.string.slider_menu_runtime),
                R.drawable.slider_run_time, FragmentDeviceRunTime.class,
                "FragmentMainDeviceUptime"));
        tmp.add(new MenuItem(getActivity().getString(R.string.slider_menu_speed),
                R.drawable.slider_speed_menu, FragmentMainDeviceSpeedAndMileage.class,
                "FragmentMainDeviceSpeedAndMileage"));
        tmp.add(new MenuItem(getActivity().getString(R.string.slider_menu_voltage),
                R.drawable.slider_voltage_menu, FragmentMainDeviceVoltage.class,
                "FragmentMainDeviceVoltage"));
        tmp.add(new MenuItem(getActivity().getString(R.string.slider_menu_setting),
                R.drawable.slider_setting_menu, FragmentMainDeviceSetting.class,
                FragmentMainDeviceSetting.TAG));
        tmp.add(new MenuItem(getActivity().getString(R.string.slider_menu_help),
                R.drawable.slider_help_menu, FragmentMainDeviceHelp.class,
                "FragmentMainDeviceHelp"));
        tmp.add(new MenuItem(getActivity().getString(R.string.slider_menu_helmet),
                R.drawable.slider_helmet_menu, HelmetFlashFragment.class,
                HelmetFlashFragment.TAG));

        // The inserted entry is chosen by priority: remote control if supported, else attitude if
        // the work mode is shown, else battery.
        if (device != null) {
            if (device.isRemoteControlSupported()) {
                tmp.add(4, new MenuItem(
                        getActivity().getString(R.string.slider_menu_RemoteControl),
                        R.drawable.slider_remote_control_menu, ActivityGestureControl.class,
                        "ActivityGestureControl"));
            } else if (device.isWorkModeShown()) {
                tmp.add(4, new MenuItem(getActivity().getString(R.string.slider_menu_attitude),
                        R.drawable.slider_gesture_menu, FragmentMainDeviceAttitude.class,
                        "FragmentMainDeviceAttitude"));
            } else {
                tmp.add(4, new MenuItem(getActivity().getString(R.string.slider_menu_battery),
                        R.drawable.slider_batter_menu, FragmentMainDeviceBattery.class,
                        "FragmentMainDeviceBattery"));
            }
        } else {
            tmp.add(4, new MenuItem(getActivity().getString(R.string.slider_menu_battery),
                    R.drawable.slider_batter_menu, FragmentMainDeviceBattery.class,
                    "FragmentMainDeviceBattery"));
        }

        // The list is cleared and refilled rather than replaced, so any holder of the same list
        // reference sees the new items.
        if (menuItems != null) {
            menuItems.clear();
            menuItems.addAll(tmp);
        } else {
            menuItems = new ArrayList<>();
            menuItems.addAll(tmp);
        }
    }

    /**
     * For model "H8" the horn icon mirrors isHighBeamOn; the 10226 update in onDeviceUpdated keeps
     * the same pairing.
     */
    private void syncH8Horn() {
        if (device != null) {
            if (TextUtils.equals("H8", device.getModelName())) {
                setHornState(device.isHighBeamOn());
            }
        }
    }

    /**
     * For an H3-series device, shows the headlight, horn and power controls, picks the flex panel
     * or the distance readout from isFlexAvailable, and binds the click listeners. Otherwise it
     * hides these controls and shows the distance readout. It runs on every loadDeviceData, so
     * listeners are rebound each time.
     */
    private void bindDeviceControls() {
        if (device != null && SelfBalancingCar.isH3Series) {
            headlightHornLayout.setVisibility(View.VISIBLE);
            hornSwitch.setVisibility(View.VISIBLE);
            headlightSwitch.setVisibility(View.VISIBLE);
            if (device.isFlexAvailable()) {
                flexStateAllLayout.setVisibility(View.VISIBLE);
                distanceLayout.setVisibility(View.GONE);
            } else {
                flexStateAllLayout.setVisibility(View.GONE);
                distanceLayout.setVisibility(View.VISIBLE);
            }

            if (device != null && TextUtils.equals("H3P", device.getModelName())) {
                if (!device.isFlexAvailable()) {
                    flexStateAllLayout.setVisibility(View.GONE);
                    distanceLayout.setVisibility(View.VISIBLE);
                }
            }

            powerSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (device != null) {
                        // Standby is toggled only while isFlexOn is false, to the
                        // opposite of isPowerOnStatus.
                        if (!device.isFlexOn()) {
                            device.setPowerOnState(
                                    !device.isPowerOnStatus());
                        }
                    }
                }
            });

            // The horn icon toggles the high-beam state, matching how the horn icon is refreshed
            // from isHighBeamOn.
            hornSwitch.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    device.setHighBeam(!device.isHighBeamOn());
                }
            });

            headlightSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    device.setHeadLight(!device.isHeadLightOn());
                }
            });

            flexStateTopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flex actions require state 3. While isFlexOn is false and
                    // isPowerOnStatus is true, a toast is shown instead.
                    if (device.getStateId() == 3) {
                        if (!device.isFlexOn()) {
                            if (device.isPowerOnStatus()) {
                                showToast(R.string.pow_off_first);
                            } else {
                                // Entering flex shows the auto text before the command is sent;
                                // leaving flex sends the command first and then hides it.
                                flexStateAutoText.setVisibility(View.VISIBLE);
                                device.setFlexEnabled(!device.isFlexOn());
                            }
                        } else {
                            device.setFlexEnabled(!device.isFlexOn());
                            flexStateAutoText.setVisibility(View.GONE);
                        }
                    } else {
                        showToast(R.string.error_connect_device_first);
                    }
                }
            });

            // Auto mode toggles only while flex is on. With flex off, a powered device gets the
            // power-off toast and an unpowered one gets no response. Turning auto on sends a
            // shrink action, and the gear handler keeps the cycle going; turning it off sends
            // stop.
            flexStateAutoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (device.getStateId() == 3) {
                        if (!device.isFlexOn()) {
                            if (device.isPowerOnStatus()) {
                                showToast(R.string.pow_off_first);
                            }
                        } else {
                            flexAutoEnabled = !flexAutoEnabled;
                            if (flexAutoEnabled) {
                                flexStateAutoText.setText("点击关闭自动");
                                if (device.isFlexOn()) {
                                    device.setFlexAction(SelfBalancingCar.FlexActionType.ACTION_SHRINK);
                                }
                            } else {
                                flexStateAutoText.setText("一键开启折叠");
                                if (device.isFlexOn()) {
                                    device.setFlexAction(SelfBalancingCar.FlexActionType.ACTION_STOP);
                                }
                            }
                        }
                    } else {
                        showToast(R.string.error_connect_device_first);
                    }
                }
            });

            // The three flex buttons send shrink, stop and extend, and each does nothing unless
            // flex mode is on.
            flexOffButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (device.isFlexOn()) {
                        device.setFlexAction(SelfBalancingCar.FlexActionType.ACTION_SHRINK);
                    }
                }
            });

            flexStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (device.isFlexOn()) {
                        device.setFlexAction(SelfBalancingCar.FlexActionType.ACTION_STOP);
                    }
                }
            });

            flexOnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (device.isFlexOn()) {
                        device.setFlexAction(SelfBalancingCar.FlexActionType.ACTION_FLEX);
                    }
                }
            });
        } else {
            headlightHornLayout.setVisibility(View.GONE);
            flexStateAllLayout.setVisibility(View.GONE);
            distanceLayout.setVisibility(View.VISIBLE);
            hornSwitch.setVisibility(View.GONE);
            headlightSwitch.setVisibility(View.GONE);
            powerSwitch.setVisibility(View.GONE);
            deviceTypeText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a dialog only when the resource differs from the one last shown, so repeated error
     * events with the same id do not stack dialogs. Any earlier dialog is dismissed first.
     */
    private void showErrorDialog(int resId) {
        if (lastErrorRes != resId) {
            lastErrorRes = resId;
            dismissErrorDialog();
            errorDialog = new ErrorDialog(getActivity(), getString(resId));
        }
    }

    /**
     * Setting lastErrorRes to -111 after a dismiss lets the next showErrorDialog call open a
     * dialog even for the id just closed.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
            lastErrorRes = -111;
        }
    }

    /**
     * Registers with the host and then unlocks the drawer. The dashboard is reset to a zero
     * distance and no warnings (the -1 arguments are clamped to 0) before refreshAll. drawerOpen
     * becomes true only if the drawer view was found.
     */
    private void enableDrawer() {
        if (!drawerOpen) {
            host.registerListener(this);
            DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(
                    R.id.layout_drawer);
            if (drawer != null) {
                // unlock
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                // sync UI
                setDistanceText(getView(), -1);
                updateWarningStatus(-1, -1);
                refreshAll();

                drawerOpen = true;
            }
        }
    }

    /**
     * Reverses enableDrawer by unregistering the listener, closing any open drawer and locking it
     * closed, so device events stop reaching this fragment while it is stopped or hidden.
     */
    private void disableDrawer() {
        if (drawerOpen) {
            host.unregisterListener(this);
            DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(
                    R.id.layout_drawer);
            drawer.closeDrawers();
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerOpen = false;
        }
    }

    /**
     * Full dashboard refresh. It recomputes the static isH3Series flag from the model name before
     * updateFlexUi and bindDeviceControls read it; with no device the flag keeps its earlier
     * value. During a firmware update it returns early and skips the layout and control binding
     * below.
     */
    private void loadDeviceData() {
        Logger.logDebug(TAG, "initData");
        refreshAll();

        syncH8Horn();
        
        if (device != null){
        	Logger.logDebug(TAG, "initData " + device.getModelName());
            SelfBalancingCar.isH3Series = TextUtils.equals("H3S", device.getModelName())
            			|| TextUtils.equals("H3T", device.getModelName())
            			|| TextUtils.equals("H3P", device.getModelName())
            			|| TextUtils.equals("H3PS", device.getModelName());
            // inFirmwareUpdate
            if (SelfBalancingCar.inFirmwareUpdate) {
                if (device != null && device.getStateId() == 3) {
                    // Checks the pending flag one second later, without blocking the calling thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The pending flag is cleared before opening the page, so the firmware
                            // page opens only once per pending request.
                            if (SelfBalancingCar.firmwareUpdatePending) {
                                SelfBalancingCar.firmwareUpdatePending = false;
                                openPage(true, FragmentMainDeviceSettingFirmwareVersion.class,
                                        "FragmentMainDeviceSettingFirmwareVersion");
                            }
                        }
                    }, 1000);
                }
                return;
            } else {
                if (SelfBalancingCar.isH3Series) {
                    updateFlexUi(getView());
                } else {
                    // Non-H3 devices get the lock switch refreshed with a pitch of 0, which passes
                    // both pitch thresholds in updateLockSwitch.
                    updateLockSwitch(getView(), 0f);
                }

            }
        }
        

        // Standby is checked before the state id, so a standby device gets the sleeping layout
        // even when its state id is 3.
        if (device != null) {
            if (device.isStandby()) {
                updateSleepingUi();
            } else if (device.getStateId() == 3) {
                updateConnectedUi();
            } else {
                updateDisconnectedUi();
            }
        } else {
            updateDisconnectedUi();
        }
        bindDeviceControls();

        // For SR3, SR5 and SR6 the label changes to the bracelet one, because those models show
        // the wristband battery in the distance text view.
        if (device != null
                && (TextUtils.equals("SR3", device.getModelName()) || TextUtils.equals("SR5", device
                .getModelName()) || TextUtils.equals("SR6", device.getModelName()))) {
            braceletElectText.setText(R.string.label_device_current_bracelet_elect);
        }
    }

    /**
     * Plays the same tile click animation as onItemClick, raising the theme view to 0.6 alpha and
     * then dimming it, but opens no page. Used for long clicks.
     */
    public final void highlightMap(View menuView) {
        final View themeView = menuView.findViewById(R.id.theme_view);

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.drawer_menu_click);
        menuView.startAnimation(anim);
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                themeView.setAlpha((float) 0.6);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                themeView.setAlpha(DIM_ALPHA);
            }
        });
    }

    /**
     * Splits 0 to 360 degrees into eight 45-degree sectors centred on the compass points. Example:
     * 100 falls in 67.5 to 112.5 and returns east. All bounds are exclusive, so exact values such
     * as 0, 22.5 or 360 keep the generic heading string.
     */
    private String getCompassDirection(float azimuth) {
        String direction = getActivity().getResources().getString(R.string.compass_heading);
        if ((337.5 < azimuth && azimuth < 360) || (0 < azimuth && azimuth < 22.5))
            direction = getActivity().getResources().getString(R.string.compass_north);
        if (22.5 < azimuth && azimuth < 67.5)
            direction = getActivity().getResources().getString(R.string.compass_north_east);
        if (67.5 < azimuth && azimuth < 112.5)
            direction = getActivity().getResources().getString(R.string.compass_east);
        if (112.5 < azimuth && azimuth < 157.5)
            direction = getActivity().getResources().getString(R.string.compass_sourth_east);
        if (157.5 < azimuth && azimuth < 202.5)
            direction = getActivity().getResources().getString(R.string.compass_sourth);
        if (202.5 < azimuth && azimuth < 247.5)
            direction = getActivity().getResources().getString(R.string.compass_sourth_west);
        if (247.5 < azimuth && azimuth < 292.5)
            direction = getActivity().getResources().getString(R.string.compass_west);
        if (292.5 < azimuth && azimuth < 337.5)
            direction = getActivity().getResources().getString(R.string.compass_north_west);

        return direction;
    }

    /**
     * Sends the four bottom-bar taps to onClick, whose switch tells them apart by view id.
     */
    private void bindBottomButtons() {
        cameraLayout.setOnClickListener(this);
        menuButtonLayout.setOnClickListener(this);
        searchButtonLayout.setOnClickListener(this);
        settingButtonLayout.setOnClickListener(this);
    }

    /**
     * Most views come from the inflated container, but gridView comes from the activity because
     * the grid sits in the drawer layout.
     */
    private void bindViews(View container) {
        bottomLayout = (LinearLayout) container.findViewById(R.id.bottom_layout);
        searchButtonLayout = (LinearLayout) container.findViewById(R.id.search_btn_layout);
        menuButtonLayout = (LinearLayout) container.findViewById(R.id.menu_btn_layout);
        settingButtonLayout = (LinearLayout) container.findViewById(R.id.setting_btn_layout);
        gridView = (MyGridView) getActivity().findViewById(R.id.gridview);
        compassText = (TextView) container.findViewById(R.id.compass_text_view);
        cameraLayout = (RelativeLayout) container.findViewById(R.id.camera_layout);
        speedometer = (Speedometer) container.findViewById(R.id.speedometer_view);
        headlightHornLayout = (RelativeLayout) container.findViewById(R.id.device_headlight_horn_layout);
        flexStateAllLayout = (LinearLayout) container.findViewById(R.id.flex_state_all_layout);
        distanceLayout = (LinearLayout) container.findViewById(R.id.distance_layout);
        flexStateTopLayout = (LinearLayout) container.findViewById(R.id.flex_state_top_layout);
        headlightSwitch = (ImageView) container.findViewById(R.id.device_headlight_switch);
        hornSwitch = (ImageView) container.findViewById(R.id.device_horn_switch);
        flexStateSwitch = (ImageView) container.findViewById(R.id.flex_state_switch);
        flexStateText = (TextView) container.findViewById(R.id.flex_state_text_view);
        powerSwitch = (ImageView) container.findViewById(R.id.device_power_switch);
        deviceTypeText = (TextView) container.findViewById(R.id.device_type_text);
        flexActionBgView = (ImageView) container.findViewById(R.id.flex_action_bg_view);
        flexOffButton = (TextView) container.findViewById(R.id.flex_off_btn);
        flexStopButton = (TextView) container.findViewById(R.id.flex_stop_btn);
        flexOnButton = (TextView) container.findViewById(R.id.flex_on_btn);
        braceletElectText = (TextView) container.findViewById(R.id.bracelet_elect_text_view);
        logoView = (ImageView) container.findViewById(R.id.logo_view);

        flexStateAutoText = (TextView) container.findViewById(R.id.flexStateAuto);

        // Hidden debug entry for SR3, SR5, SR6 and H3-series models. The first tap schedules a
        // reset of the count in 2000 ms, and a fifth tap before that reset opens the debug page
        // through openPage with connection required. Example: taps at 0, 0.4, 0.8, 1.2 and 1.6 s
        // open it; a fifth tap at 2.5 s counts as the first again.
        logoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (device == null) {
                    return;
                }
                if (!TextUtils.equals("SR5", device.getModelName())
                        && !TextUtils.equals("SR3", device.getModelName())
                        && !TextUtils.equals("SR6", device.getModelName())
                        && !SelfBalancingCar.isH3Series) {
                    return;
                }

                logoClickCount++;

                if (logoClickCount == 5) {
                    openPage(true, FragmentEngineeringDebugInfo.class, "FragmentEngineeringDebugInfo");
                    logoClickCount = 0;
                } else if (logoClickCount == 1) {
                    handler.sendEmptyMessageDelayed(1, 2000);
                }

            }
        });
    }

    /**
     * Returns early if the handlebar control activity is alive or the gesture control activity is
     * visible, so repeated triggers do not stack launches. It is called from buildWarningMessage
     * and from the 10233 update.
     */
    private void jumpToRemoteControl() {
        if (ActivityHandleBarControl.isAlive) {
            return;
        }

        if (ActivityGestureControl.isActivityVisible) {
            return;
        }

        Logger.logDebug(TAG, "jumpToRemoteControl");

        Intent intent = new Intent(getContext(), ActivityGestureControl.class);
        intent.putExtra("titleName", getString(R.string.slider_menu_RemoteControl));
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Fills every dashboard field from the live device. The battery percent is shown only while
     * powered on, SR3, SR5 and SR6 show the wristband battery instead of distance, and the raw
     * distance is divided by 1000 before display.
     */
    private void updateConnectedUi() {
        setLockLevel(getView(), device.isLocked());
        updateSpeedMax();
        speedometer.setSpeedValue(device.getSpeed());
        if (device.isPowerOnStatus()) {
            setPowerPercent(device.getBatteryPercent());
        }
        setBluetoothName(device.getName());
        setDeviceName(device.getDisplayModelName());
        errorCode = device.getErrorCode();
        warningCode = device.getWarningCode();
        updateWarningStatus(warningCode, errorCode);
        if (device != null
                && (TextUtils.equals("SR5", device.getModelName())
                        || TextUtils.equals("SR3", device.getModelName()) || TextUtils.equals(
                            "SR6", device.getModelName()))) {
            setBatteryPercent(getView(), device.getHandRingBattery());
        } else {
            setDistanceText(getView(), device.getDistance() / 1000f);
        }
        updateDisconnectButton();
        drawerOpen = true;
    }

    /**
     * Clears the lock, speed, power, names and codes. The distance readout is reset to 0, except
     * that SR models still show the wristband battery. H3-series devices also get the power switch
     * background reset.
     */
    private void updateDisconnectedUi() {
        setLockLevel(getView(), null);
        speedometer.setSpeedMaxValue(null);
        speedometer.setSpeedValue(null);
        setPowerPercent(0);
        setBluetoothName(null);
        setDeviceName(null);
        if (device != null
                && (TextUtils.equals("SR5", device.getModelName())
                        || TextUtils.equals("SR3", device.getModelName()) || TextUtils.equals(
                            "SR6", device.getModelName()))) {
            setBatteryPercent(getView(), device.getHandRingBattery());
        } else {
            setDistanceText(getView(), -1);
        }
        errorCode = -1;
        warningCode = -1;
        updateWarningStatus(-1, -1);
        drawerOpen = true;
        updateDisconnectButton();
        if (SelfBalancingCar.isH3Series) {
            getView().findViewById(R.id.device_power_switch)
                    .setBackgroundResource(R.drawable.h3s_main_electric_on);
        }
    }

    /**
     * Like the connected layout for names, battery and distance, but the lock and speed readouts
     * are blank and the warning codes are reset to -1, so no warning shows while asleep.
     */
    private void updateSleepingUi() {
        setLockLevel(getView(), null);
        speedometer.setSpeedMaxValue(null);
        speedometer.setSpeedValue(null);
        if (device.isPowerOnStatus()) {
            setPowerPercent(device.getBatteryPercent());
        }
        setBluetoothName(device.getName());
        setDeviceName(device.getDisplayModelName());
        if (device != null
                && (TextUtils.equals("SR5", device.getModelName())
                        || TextUtils.equals("SR3", device.getModelName()) || TextUtils.equals(
                            "SR6", device.getModelName()))) {
            setBatteryPercent(getView(), device.getHandRingBattery());
        } else {
            setDistanceText(getView(), device.getDistance() / 1000f);
        }
        errorCode = -1;
        warningCode = -1;
        updateWarningStatus(-1, -1);
        drawerOpen = true;
        updateDisconnectButton();
    }

    /**
     * Picks the speedometer's top value. Default is 25. With higher speed supported, "Z8" gets 20,
     * and other models get 35 when the power settings support max speed and 30 otherwise. Example:
     * a non-Z8 car with higher speed and no power settings gets 30.
     */
    private void updateSpeedMax() {
        if (device.getCarModelSettings() != null && device.getCarModelSettings().supportsHigherSpeed()) {
            if (TextUtils.equals(device.getModelName(), "Z8")) {
                speedometer.setSpeedMaxValue(20f);
            } else {
                if (device.getPowerSettings() != null
                        && device.getPowerSettings().supportsMaxSpeed()) {
                    speedometer.setSpeedMaxValue(35f);
                } else {
                    speedometer.setSpeedMaxValue(30f);
                }
            }
        } else {
            speedometer.setSpeedMaxValue(25f);
        }
    }

    /**
     * Negative codes mean none and are clamped to 0. The text is drawn in the normal color only
     * when both codes are 0. Vibration changes at most every 2000 ms: it is cancelled when both
     * codes are 0, and otherwise a 2000 ms vibration starts.
     */
    public final void updateWarningStatus(int warnCode, int lockCode) {
        if (warnCode < 0) {
            warnCode = 0;
        }

        if (lockCode < 0) {
            lockCode = 0;
        }

        int colorValue = (warnCode == 0 && lockCode == 0) ? 1 : 0;
        String message = buildWarningMessage(warnCode, lockCode);
        setHealthInfo(getView(), message, colorValue);

        if (System.currentTimeMillis() - lastBeepTime > 2000) {
            lastBeepTime = System.currentTimeMillis();

            if (lockCode == 0 && warnCode == 0) {
                AppEnvironment.cancelVibrate(getActivity());
            } else if (lockCode > 0) {
                AppEnvironment.vibrate(getActivity(), 2000);
            } else if (warnCode > 0) {
                AppEnvironment.vibrate(getActivity(), 2000);
            }
        }
    }

    /**
     * Picks a status line by model prefix. Prefixes found in the type2 string index list_type2.
     * Prefixes in type3 index list_type3, with warnings offset by 20, unless both codes plus 20
     * reach the array length, in which case type1 rules apply. Other prefixes get the generic
     * text. Without a device in state 3 it returns the default connection text. Some codes also
     * trigger jumpToRemoteControl.
     */
    public final String buildWarningMessage(int warnCode, int lockCode) {
        Logger.logDebug(getFragmentTag(), "warningCode=" + warnCode + ", errorCode=" + lockCode);
        String type1 = getResources().getString(R.string.car_type1).toUpperCase();
        String type2 = getResources().getString(R.string.car_type2).toUpperCase();
        String type3 = getResources().getString(R.string.car_type3).toUpperCase();

        String stateMunual[] = getResources().getStringArray(R.array.list_type2);
        String errorMessage = "";

        // The type strings are upper-cased and the prefix is tested with String.contains, a
        // substring match.
        if (device != null && device.getStateId() == 3) {
            String prefix = device.getModelPrefix();
            if (type2.contains(prefix)) {
                if (lockCode > 0) {
                    errorMessage = "• " + stateMunual[lockCode];
                } else if (warnCode > 0) {
                    if (warnCode >= stateMunual.length) {
                        errorMessage = "• " + getString(R.string.value_unknown_failure);
                    } else {
                        errorMessage = "• " + stateMunual[warnCode];
                    }
                } else {
                    errorMessage = "• " + stateMunual[0];
                }
            } else if (type3.contains(prefix)) {
                String warningManual[] = getResources().getStringArray(R.array.list_type3);

                // Example: if list_type3 had 30 entries, warning 3 with no lock code gives 0+20 <
                // 30, so it uses index 23 and also triggers the remote-control jump.
                if (lockCode + 20 >= warningManual.length
                        && warnCode + 20 >= warningManual.length) {
                    if (type1.contains(prefix)) {
                        String stateManaul[] = getResources().getStringArray(R.array.list_type1);
                        if (lockCode > 0) {
                            errorMessage = "• " + stateManaul[lockCode];
                        } else if (warnCode > 0) {
                            if (warnCode >= stateManaul.length) {
                                errorMessage = "• " + getString(R.string.value_unknown_failure);
                            } else {
                                errorMessage = "• " + stateManaul[warnCode];
                                if (warnCode == 16) {
                                    jumpToRemoteControl();
                                }
                            }

                        } else {
                            errorMessage = "• " + stateManaul[0];
                        }
                    } else {
                        errorMessage = "• " + getString(R.string.value_unknown_failure);
                    }
                } else {
                    if (lockCode > 0) {
                        errorMessage = "• " + warningManual[lockCode];
                    } else if (warnCode > 0) {
                        errorMessage = "• " + warningManual[20 + warnCode];
                        if (warnCode == 3) {
                            jumpToRemoteControl();
                        }
                    } else {
                        errorMessage = "• " + warningManual[0];
                    }
                }
            } else {
                // Prefixes found in neither string show the first list_type2 entry when both codes
                // are 0, and an unknown-error text otherwise.
                if (lockCode == 0 && warnCode == 0) {
                    errorMessage = "• " + stateMunual[0];
                } else {
                    errorMessage = "• "
                            + getResources()
                                    .getString(R.string.unknown_error_type);
                }
            }
        } else {
            errorMessage = "• "
                    + getResources()
                            .getString(R.string.connect_state_default);
        }

        return errorMessage;
    }

    /**
     * Checks for a camera by opening the default one and releasing it straight away; any exception
     * from open counts as no camera.
     */
    public final boolean hasCamera() {
        boolean hasCamera = true;
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            hasCamera = false;
        }

        if (hasCamera) {
            camera.release();
        }

        return hasCamera;
    }

    /**
     * Adds a CameraPreview sized to the container's current width and height and centred in it; -1
     * is the RelativeLayout value for true in addRule. Tapping the preview calls dismissOverlay.
     */
    public final void addOverlay(final RelativeLayout cameraLayout) {
        // camera
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                cameraLayout.getWidth(), cameraLayout.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        overlayView = new CameraPreview(getActivity());
        cameraLayout.addView(overlayView, params);

        // listener
        overlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOverlay(cameraLayout);
            }
        });

    }

    /**
     * Removes every child of the given layout, not just the preview, and returns the speedometer
     * from camera mode. onClick and onPause call it first.
     */
    public final void dismissOverlay(RelativeLayout cameraLayout) {
        if (overlayShown) {
            speedometer.cancelCameraMode();
            cameraLayout.removeAllViews();
            overlayShown = false;
        }
    }

    /**
     * The switch is sized to 0.8 × 0.85 × 0.68 × 0.5 = 0.2312 of the screen width; a 1080 px width
     * gives 249 px. It shows only when the show_lock_widget preference (default true) is set and
     * the drive type and work mode allow it. A visible switch turns the speedometer display off.
     * onDeviceUpdated passes the speed value as pitch, and loadDeviceData passes 0.
     */
    public final void updateLockSwitch(View view, float pitch) {
        final View lockSwitch = view.findViewById(R.id.device_lock_switch);
        lockSwitch.setOnClickListener(this);
        ViewGroup.LayoutParams layoutParams = lockSwitch.getLayoutParams();

        int shortEdge = (int) (screenWidth * 0.8f * 0.85f * 0.68f * 0.5f);
        layoutParams.width = shortEdge;
        layoutParams.height = shortEdge;
        lockSwitch.setLayoutParams(layoutParams);
        if (device == null || device.isStandby()) {
            lockSwitch.setVisibility(View.GONE);
            setSpeedometerActive(true);
        } else {
            SharedPreferences sharedPrefs = getActivity()
                    .getSharedPreferences("app.conf", Context.MODE_PRIVATE);
            boolean showLockWidget = sharedPrefs.getBoolean("show_lock_widget",
                    true);

            if (showLockWidget) {
                if (device.getCarModel() != null) {
                    // TYPE_1 shows the switch in IDLE, or in POWER_ASSISTED while pitch is below
                    // 0.5. TYPE_2 shows it whenever pitch is below 10 or the mode is IDLE.
                    if (device.getCarModel().driveType == LockInfo.DriveType.TYPE_1) {
                        if ((device.getWorkMode() == SelfBalancingCar.WorkMode.POWER_ASSISTED)
                                && (pitch < 0.5)) {
                            lockSwitch.setVisibility(View.VISIBLE);
                            setSpeedometerActive(false);
                        } else if (device.getWorkMode() == SelfBalancingCar.WorkMode.IDLE) {
                            lockSwitch.setVisibility(View.VISIBLE);
                            setSpeedometerActive(false);
                        } else {
                            lockSwitch.setVisibility(View.GONE);
                            setSpeedometerActive(true);
                        }
                    } else if (device.getCarModel().driveType == LockInfo.DriveType.TYPE_2) {
                        if (pitch < 10) {
                            lockSwitch.setVisibility(View.VISIBLE);
                            setSpeedometerActive(false);
                        } else if (device.getWorkMode() == SelfBalancingCar.WorkMode.IDLE) {
                            lockSwitch.setVisibility(View.VISIBLE);
                            setSpeedometerActive(false);
                        } else {
                            lockSwitch.setVisibility(View.GONE);
                            setSpeedometerActive(true);
                        }
                    } else {
                        lockSwitch.setVisibility(View.GONE);
                        setSpeedometerActive(true);
                    }
                } else {
                    lockSwitch.setVisibility(View.GONE);
                    setSpeedometerActive(true);
                }
            } else {
                lockSwitch.setVisibility(View.GONE);
                setSpeedometerActive(true);
            }
        }
    }

    /**
     * H3-series layout update. In FLEX mode it hides the power switch and shows the model name;
     * otherwise it shows the power switch with a background chosen by power state and zeroes the
     * percent when unpowered. It then applies per-model overrides. Any exception is printed and
     * swallowed, leaving a partial update.
     */
    public final void updateFlexUi(View container) {
        if (device == null) {
            return;
        }

        try {
            // These locals look up the same ids as the powerSwitch and deviceTypeText fields, so
            // they change the same views.
            final View powerSwitch = container.findViewById(R.id.device_power_switch);
            TextView deviceTypeText = (TextView) container.findViewById(R.id.device_type_text);
            deviceTypeText.setText(device.getDisplayModelName());

            if (device.getWorkMode() == SelfBalancingCar.WorkMode.FLEX) {
                flexStateSwitch.setImageResource(R.drawable.flex_on);
                device.setPageRefresh(true);
                powerSwitch.setVisibility(View.GONE);
                deviceTypeText.setVisibility(View.VISIBLE);
            } else {
                flexStateSwitch.setImageResource(R.drawable.flex_off);
                flexActionBgView.setImageResource(R.drawable.flexing_stop);
                device.setPageRefresh(false);

                powerSwitch.setVisibility(View.VISIBLE);
                deviceTypeText.setVisibility(View.GONE);
                if (device.isPowerOnStatus()) {
                    powerSwitch.setBackgroundResource(R.drawable.h3s_main_electric_off);
                } else {
                    setPowerPercent(0);
                    powerSwitch.setBackgroundResource(R.drawable.h3s_main_electric_on);
                }
            }

            ViewGroup.LayoutParams layoutParams = powerSwitch.getLayoutParams();

            int shortEdge = (int) (screenWidth * 0.8f * 0.85f * 0.68f * 0.5f);
            layoutParams.width = shortEdge;
            layoutParams.height = shortEdge;
            powerSwitch.setLayoutParams(layoutParams);

            // H3S and H3T always turn the speedometer display off and show the power switch only
            // in IDLE or POWER_ASSISTED. H3P and H3PS always hide the model name and turn the
            // speedometer on only outside those two modes.
            if (TextUtils.equals("H3S", device.getModelName())
                    || TextUtils.equals("H3T", device.getModelName())) {
                setSpeedometerActive(false);

                if (device.getWorkMode() == SelfBalancingCar.WorkMode.IDLE
                        || device.getWorkMode() == SelfBalancingCar.WorkMode.POWER_ASSISTED) {
                    powerSwitch.setVisibility(View.VISIBLE);
                    deviceTypeText.setVisibility(View.GONE);
                } else {
                    powerSwitch.setVisibility(View.GONE);
                    deviceTypeText.setVisibility(View.VISIBLE);
                }

            } else if (TextUtils.equals("H3P", device.getModelName())
                    || TextUtils.equals("H3PS", device.getModelName())) {
                deviceTypeText.setVisibility(View.GONE);
                if (device.getWorkMode() == SelfBalancingCar.WorkMode.IDLE
                        || device.getWorkMode() == SelfBalancingCar.WorkMode.POWER_ASSISTED) {
                    setSpeedometerActive(false);
                    powerSwitch.setVisibility(View.VISIBLE);
                } else {
                    setSpeedometerActive(true);
                    powerSwitch.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lock image must hold a LevelListDrawable. Level 1 is used only for Boolean true; false
     * or null give level 0.
     */
    public final void setLockLevel(View view, Boolean isHandbrakeOn) {
        ImageView imageView = (ImageView) view.findViewById(R.id.device_lock_switch);
        LevelListDrawable drawable = (LevelListDrawable) imageView.getDrawable();
        if (isHandbrakeOn != null && isHandbrakeOn) {
            drawable.setLevel(1);
        } else {
            drawable.setLevel(0);
        }
    }

    private void setHornState(boolean state) {
        Logger.logDebug(TAG, "setHorn2 " + state);
        if (state) {
            hornSwitch.setImageResource(R.drawable.horn_on);
        } else {
            hornSwitch.setImageResource(R.drawable.horn_off);
        }
    }

    private void setHeadlightState(boolean state) {
        if (state) {
            headlightSwitch.setImageResource(R.drawable.light_on);
        } else {
            headlightSwitch.setImageResource(R.drawable.light_off);
        }
    }

    /**
     * State 1 draws the text in white and any other value in the alternate color.
     * updateWarningStatus passes 1 only when there are no warning or error codes.
     */
    public final void setHealthInfo(View view, String info, int state) {
        TextView infoTextView = (TextView) view.findViewById(R.id.device_health_info_text_view);
        infoTextView.setText(info);
        if (state == 1) {
            infoTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            infoTextView.setTextColor(getResources().getColor(R.color.imoocstyle));
        }
    }

    /**
     * Writes the percent into the distance text view, for example 75 becomes "75%". Exceptions
     * such as a missing view are printed and ignored.
     */
    public final void setBatteryPercent(View view, short percent) {
        TextView distanceTextView;
        try {
            distanceTextView = (TextView) view.findViewById(R.id.distance_text_view);
            distanceTextView.setText(percent + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Negative distances become 0. Special car models show distance × 5 − 0.005, floored at 0, so
     * 1.2 becomes 5.995. Commas in the formatted text are replaced by dots so comma-decimal
     * locales still show a dot.
     */
    public final void setDistanceText(View view, float distance) {
        TextView distanceTextView = (TextView) view.findViewById(R.id.distance_text_view);
        distanceTextView.getPaint().setFakeBoldText(true);

        if (distance < 0) {
            distance = 0f;
        }

        if (device != null && device.isSpecialCarModel()) {
            distance = Math.max(0f, (distance * 5f - 0.005f));
        }

        distanceTextView.setText(getActivity().getString(
                R.string.value_device_current_distance, Float.valueOf(distance))
                .replace(',', '.'));
    }

    public final boolean hasLastDevice() {
        Logger.logDebug(TAG, "isDeviceHasRecord");
        // Also stores the address in lastDeviceAddress, which onScanningChanged uses to decide
        // whether to return to search.
        lastDeviceAddress = deviceActivity
                .getSharedPreferences("app.conf", Context.MODE_PRIVATE)
                .getString("address_of_last_connected_device", null);

        return !TextUtils.isEmpty(lastDeviceAddress);
    }

    /**
     * Converts a float height to an int by truncation; onActivityCreated uses it to make the
     * bottom bar 20% of the screen, 384 px on a 1920 px screen.
     */
    public final void setViewHeight(View layout, float height) {
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.height = (int) height;
        layout.setLayoutParams(layoutParams);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so bottomLayout is already bound here. The activity must
        // implement DeviceManager, or the cast throws ClassCastException.
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        setViewHeight(bottomLayout, 0.2f * screenHeight);
        host = (DeviceManager) getActivity();
        device = host.getSelectedDevice();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // Request 0 pops the back stack up to and including the entry named TAG (flag 1 is
                // the inclusive flag). The pop is posted so it runs after the current callback
                // returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager manager = getFragmentManager();

                        if (manager != null) {
                            manager.popBackStack(TAG, 1);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Any click first dismisses the camera overlay, so a tap elsewhere closes it.
        dismissOverlay(cameraLayout);
        switch (v.getId()) {
            case R.id.disconnect_btn:
                AppEnvironment.cancelVibrate(getActivity());
                if (device != null && device.getStateId() == 3) {
                    host.disconnect(device.getAddress());
                } else {
                    showToast(R.string.error_connect_device_first);
                }
                break;
            case R.id.search_btn_layout:
                replaceFragment("FragmentDeviceSearch", new DeviceSearchFragment(),
                        R.id.container);
                break;
            case R.id.device_lock_switch:

                MobclickAgent.onEvent(ApplicationMain.i().getApplicationContext(),
                        "car_switch_lock");

                if (device != null && device.getStateId() == 3) {
                    // A standby device cannot be locked. A non-empty prefix that is not a
                    // substring of "S,A" gets the connect-first toast, others get the wake-up
                    // toast, and the dashboard then switches to the disconnected layout.
                    if (device.isStandby()) {
                        if (!TextUtils.isEmpty(device.getModelPrefix())
                                && !"S,A".contains(device.getModelPrefix())) {
                            showToast(R.string.error_connect_device_first);
                        } else {
                            showToast(R.string.error_wakeup_device_first);
                        }
                        updateDisconnectedUi();
                    } else {
                        device.setLocked(!device.isLocked());
                    }
                } else {
                    showToast(R.string.error_connect_device_first);
                }
                break;
            case R.id.setting_btn_layout:
                // For H3-series devices the setting button does nothing while the device is
                // powered off.
                if (device != null && SelfBalancingCar.isH3Series) {
                    if (!device.isPowerOnStatus()) {
                        return;
                    }
                }

                MobclickAgent.onEvent(ApplicationMain.i().getApplicationContext(),
                        "car_click_alert_info");
                AppEnvironment.cancelVibrate(getActivity());
                openPage(true, FragmentMainDeviceSetting.class, FragmentMainDeviceSetting.TAG);
                break;
            case R.id.menu_btn_layout:
                DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(
                        R.id.layout_drawer);
                drawer.openDrawer(Gravity.START);
                break;
            case R.id.layout_horn:
                device.setHighBeam(!device.isHighBeamOn());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for EventBus so updateWifiState receives Wi-Fi events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        hostAddress = DeviceIdHelper.getIpAddress(getActivity());

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new SensorListener();

        // load sound music
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(getContext(), R.raw.far_away_music, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates the dashboard and binds widgets and bottom-button listeners here, before
        // onActivityCreated and onStart use them.
        super.onCreateView(inflater, container, savedInstanceState);
        deviceActivity = (ActivityDeviceMain) getActivity();
        rootView = inflater.inflate(R.layout.fragment_device_detail, container, false);
        bindViews(rootView);
        bindBottomButtons();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cleanup order: release the activity's resources, close any shared error dialog,
        // unregister from EventBus, drop pending handler work (including the delayed firmware
        // check) and release the sound pool.
        if (deviceActivity != null)
            deviceActivity.release();

        ErrorDialog.dismissCurrent();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        handler.removeCallbacksAndMessages(null);
        soundPool.release();
        super.onDestroy();
    }

    /**
     * Hiding unregisters from device events. Showing only clears drawerOpen, so the next
     * enableDrawer call registers again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            disableDrawer();
        } else {
            drawerOpen = false;
        }
    }

    /**
     * After the tile animation ends, the page is chosen by matching the item's title against the
     * string resources, so titles must be unique. Base info, runtime, speed, voltage, attitude,
     * setting and battery need a connected, awake device; help, remote control and helmet do not.
     * Unmatched titles fall back to showFragment with the item's class and tag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
            final int position, long id) {
        final View themeView = view.findViewById(R.id.theme_view);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.drawer_menu_click);
        anim.setDuration(500);
        view.startAnimation(anim);

        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                themeView.setAlpha((float) 0.6);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                themeView.setAlpha(DIM_ALPHA);
                String name = menuItems.get(position).getTitle();
                if (getActivity().getString(R.string.slider_menu_baseInfo).equals(name)) {
                    openPage(true, FragmentMainDeviceBaseInfo.class, name);
                } else if (getActivity().getString(R.string.slider_menu_runtime).equals(name)) {
                    openPage(true, FragmentDeviceRunTime.class, name);
                } else if (getActivity().getString(R.string.slider_menu_speed).equals(name)) {
                    openPage(true, FragmentMainDeviceSpeedAndMileage.class, name);
                } else if (getActivity().getString(R.string.slider_menu_voltage).equals(name)) {
                    openPage(true, FragmentMainDeviceVoltage.class, name);
                } else if (getActivity().getString(R.string.slider_menu_attitude).equals(name)) {
                    openPage(true, FragmentMainDeviceAttitude.class, name);
                } else if (getActivity().getString(R.string.slider_menu_setting).equals(name)) {
                    openPage(true, FragmentMainDeviceSetting.class, FragmentMainDeviceSetting.TAG);
                } else if (getActivity().getString(R.string.slider_menu_battery).equals(name)) {
                    openPage(true, FragmentMainDeviceBattery.class, name);
                } else if (getActivity().getString(R.string.slider_menu_help).equals(name)) {
                    openPage(false, FragmentMainDeviceHelp.class, name);
                } else if (getActivity().getString(R.string.slider_menu_RemoteControl).equals(name)) {
                    if (device != null && SelfBalancingCar.isH3Series) {
                        if (!device.isPowerOnStatus()) {
                            return;
                        }
                    }

                    openPage(false, ActivityGestureControl.class, name);
                } else if (getActivity().getString(R.string.slider_menu_helmet).equals(name)) {
                    // The helmet flash page opens only when hostAddress equals the helmet host address.
                    // updateWifiState sets hostAddress to that value or to an empty string.
                    if (AppEnvironment.getHelmetHost().equals(hostAddress)) {
                        openPage(false, ActivityHelmetFlash.class, name);
                    } else {
                        openPage(false, ActivityHelmetConnection.class, name);
                    }

                } else {
                    showFragment(menuItems.get(position).getTargetClass(), menuItems.get(position)
                            .getTag());
                }
            }
        });
    }

    /**
     * Long press only plays the highlight animation and returns true, so no click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        highlightMap(view);
        return true;
    }

    @Override
    public void onPause() {
        sensorManager.unregisterListener(sensorListener);
        dismissOverlay(cameraLayout);
        super.onPause();
        Logger.logDebug(TAG, "onPause()");
    }

    @Override
    public void onResume() {
        // The game delay gives frequent compass updates; onPause unregisters the listener to stop
        // them.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorManager.registerListener(sensorListener, sensor,
                SensorManager.SENSOR_DELAY_GAME);
        super.onResume();
        resumed = true;
        Logger.logDebug(TAG, "mResume()");
    }

    /**
     * On the first start it auto-connects when a last device address is saved, with a loading
     * dialog, or otherwise opens the search page. Later starts reload the dashboard and ask the
     * activity to refresh the connection. Each start also copies a separately saved address into
     * the static lastConnectedAddress.
     */
    @Override
    public void onStart() {
        Logger.logDebug(TAG, "onStart mIsFirstConnect = " + firstConnect);
        super.onStart();
        enableDrawer();

        if (firstConnect) {
            if (hasLastDevice()) {
                Logger.logDebug(TAG, "onStart autoConnect");
                showLoadingDialog(getActivity().getString(R.string.label_auto_connect));
                deviceActivity.autoConnect();
            } else {
                // goSearch
                Logger.logDebug(TAG, "onStart goSearch");
                replaceFragment("FragmentDeviceSearch", new DeviceSearchFragment(), R.id.container);
            }
            firstConnect = false;
        } else {
            Logger.logDebug(TAG, "onStart not first connect");
            loadDeviceData();
            deviceActivity.refreshConnection();
        }

        SelfBalancingCar.lastConnectedAddress = deviceActivity.getSharedPreferences("app.conf", Context.MODE_PRIVATE)
                .getString("address_of_last_connected_device_not_clean", null);
    }

    /**
     * Unregisters from device events and marks the fragment not resumed, so later events skip
     * their dialogs.
     */
    @Override
    public void onStop() {
        super.onStop();
        disableDrawer();
        resumed = false;
        Logger.logDebug(TAG, "onStop()");
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Reuses a fragment already added under the tag, or creates one through its no-argument
     * constructor and gives it the device container id. This fragment is hidden, and the
     * transaction goes on the back stack under TAG. A failed instantiation is rethrown unchecked.
     */
    @Override
    public void showFragment(Class clazz, String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.setCustomAnimations(android.R.anim.fade_in,
                android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.hide(this);
        if (fragment == null) {
            try {
                fragment = (Fragment) clazz.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            fragment.setArguments(BaseContainerFragment.createArgs(R.id.container_device));
            transaction.replace(R.id.container_device, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.addToBackStack(TAG);
        transaction.commit();
    }

    /**
     * With connected true, opening requires a device with state id 3 that is not in standby. The
     * connect toast is suppressed during a firmware update, and the standby toast follows the same
     * prefix rule as onClick. For the remote-control title, a supporting device in RIDE mode is
     * switched into remote mode instead of opening a page.
     */
    public final void openPage(boolean connected, Class<?> clazz, String tag) {
        if (connected) {
            if (device == null || device.getStateId() != 3) {
                if (!SelfBalancingCar.inFirmwareUpdate) {
                    showToast(R.string.error_connect_device_first);
                }
                return;
            } else if (device.isStandby()) {
                if (!TextUtils.isEmpty(device.getModelPrefix())
                        && !"S,A".contains(device.getModelPrefix())) {
                    showToast(R.string.error_connect_device_first);
                } else {
                    showToast(R.string.error_wakeup_device_first);
                }
                return;
            }
        }

        if (TextUtils.equals(getActivity().getString(R.string.slider_menu_RemoteControl), tag)) {
            if (device.isRemoteControlSupported() && device.getWorkMode() == SelfBalancingCar.WorkMode.RIDE) {
                device.switchRemoteControlMode(true);
                return;
            }
        }

        // The tag is passed as the "titleName" extra so the opened screen can show it as its
        // title.
        Intent intent = new Intent(getContext(), clazz);
        intent.putExtra("titleName", tag);
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Acts only after scanning stops and only if an auto-connect dialog was created. If the saved
     * last address is not in the available-device map, the search page replaces this one.
     */
    @Override
    public void onScanningChanged(boolean connected) {
        if (!connected) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                if (deviceActivity.getAvailableDeviceMap().get(lastDeviceAddress) == null) {
                    replaceFragment("FragmentDeviceSearch", new DeviceSearchFragment(),
                            R.id.container);
                }
            }
        }
    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar selectedDevice) {
        // The new device, or null, is stored before loadDeviceData so the whole dashboard is
        // rebuilt for it.
        device = selectedDevice;
        if (selectedDevice != null) {
            Logger.logDebug(TAG, "onSelectedDeviceChanged");
        }
        loadDeviceData();
    }

    @Override
    public void onDeviceUpdated(SelfBalancingCar updatedDevice, int type, Object value) {
        // Reference comparison: updates from any device object other than the selected one are
        // dropped.
        if (updatedDevice != device) {
            return;
        }
        Logger.logDebug(TAG, "updateType=" + type);
        switch (type) {
            // 10000 and 10227 cause a full reload; the other types update only the widget named in
            // their case.
            case 10000:
                loadDeviceData();
                break;
            case 10227:
                loadDeviceData();
                break;
            case 10210:
                updateSpeedMax();
                break;
            case 10203:
                setLockLevel(getView(), (Boolean) value);
                break;
            // H3S and H3T ignore this value. Other H3-series models update the speed only. Non-H3
            // devices also feed the same value into updateLockSwitch as its pitch argument.
            case 10208:
                if (device != null && SelfBalancingCar.isH3Series) {
                    if (TextUtils.equals("H3S", device.getModelName())
                            || TextUtils.equals("H3T", device.getModelName())) {
                        return;
                    }

                    updateSpeed((Float) value);

                } else {
                    Float speed = (Float) value;
                    updateSpeed(speed);
                    updateLockSwitch(getView(), speed);
                }
                break;
            case 10206:
                if (device.isPowerOnStatus()) {
                    setPowerPercent((Integer) value);
                }

                break;
            case 10009:
                setBluetoothName((String) value);
                break;
            case 10223:
                setDeviceName((String) value);
                break;
            case 10200:
                errorCode = (Integer) value;
                updateWarningStatus(warningCode, errorCode);
                break;
            case 10201:
                warningCode = (Integer) value;
                updateWarningStatus(warningCode, errorCode);
                break;
            // The value arrives as an Integer and is divided by 1000 before display, so 2500 is
            // shown as 2.5.
            case 10207:
                float distance = (Integer) value / 1000f;
                setDistanceText(rootView, distance);

                break;
            case 10245:
                if (device != null
                        && (TextUtils.equals("SR3", device.getModelName())
                                || TextUtils.equals("SR5", device.getModelName()) || TextUtils
                                    .equals("SR6", device.getModelName()))) {
                    setBatteryPercent(rootView, (Short) value);
                }
                break;
            // For SR and H3-series models the follow-device RSSI is fed to processSample, which
            // may raise the weak-signal alarm.
            case 10244:
                if (device != null
                        && (TextUtils.equals("SR3", device.getModelName())
                                || TextUtils.equals("SR5", device.getModelName())
                                || TextUtils.equals("SR6", device.getModelName())
                                || TextUtils.equals("H3S", device.getModelName())
                                || TextUtils.equals("H3T", device.getModelName())
                                || TextUtils.equals("H3P", device.getModelName()) || TextUtils
                                    .equals("H3PS", device.getModelName()))) {

                    processSample(device.getFollowDeviceRssi());
                }

                break;
            case 10240:
                if (device.isFlexOn()) {
                    flexStateSwitch.setImageResource(R.drawable.flex_on);
                    flexStateText.setText(R.string.telescopic_mode_exit);
                } else {
                    flexStateSwitch.setImageResource(R.drawable.flex_off);
                    flexStateText.setText(R.string.telescopic_mode_enter);
                }

                break;
            // Sets the animation image for the current flex status, then, when auto mode is on,
            // reverses direction at the end stops: SHRINK_MAX sends extend and FLEX_MAX sends
            // shrink.
            case 10241:
                if (device.isFlexOn()) {
                    Object gear = value;
                    if ((gear == SelfBalancingCar.FlexStatus.SHRINK_MAX) || (gear == SelfBalancingCar.FlexStatus.FLEX_MAX)
                            || (gear == SelfBalancingCar.FlexStatus.STOP)) {
                        flexActionBgView.setImageResource(R.drawable.flexing_stop);
                    } else if (gear == SelfBalancingCar.FlexStatus.FLEX) {
                        flexActionBgView.setImageResource(R.drawable.flexing_on);
                    } else if (gear == SelfBalancingCar.FlexStatus.SHRINK) {
                        flexActionBgView.setImageResource(R.drawable.flexing_off);
                    } else {
                        flexActionBgView.setImageResource(R.drawable.flexing_stop);
                    }

                    if (flexAutoEnabled && device.isFlexOn()) {
                        if (gear == SelfBalancingCar.FlexStatus.SHRINK_MAX) {
                            device.setFlexAction(SelfBalancingCar.FlexActionType.ACTION_FLEX);
                        } else if (gear == SelfBalancingCar.FlexStatus.FLEX_MAX) {
                            device.setFlexAction(SelfBalancingCar.FlexActionType.ACTION_SHRINK);
                        }
                    }
                }
                break;
            // Only H3P and H3PS switch between the flex panel and the distance readout on this
            // update.
            case 10242:
                if (!TextUtils.equals("H3P", device.getModelName())
                        && !TextUtils.equals("H3PS", device.getModelName())) {
                    break;
                }
                if (device.isFlexAvailable()) {
                    flexStateAllLayout.setVisibility(View.VISIBLE);
                    distanceLayout.setVisibility(View.GONE);
                } else {
                    flexStateAllLayout.setVisibility(View.GONE);
                    distanceLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 10202:
            case 10239:

                if (device != null && SelfBalancingCar.isH3Series) {
                    updateFlexUi(getView());
                }
                break;
            case 10204:
                // A null value is treated as off.
                boolean state = value != null ? (Boolean) value : false;
                setHeadlightState(state);
                break;
            case 10226:
                boolean hornOn = false;
                if (value != null) {
                    hornOn = (Boolean) value;
                }
                if (device != null) {
                    if (TextUtils.equals("H8", device.getModelName())) {
                        Logger.logDebug(TAG, "setHorn " + value);
                        setHornState(hornOn);
                    } else if (SelfBalancingCar.isH3Series) {
                        Logger.logDebug(TAG, "setHorn " + value);
                        setHornState(hornOn);
                    } else {
                        Logger.logDebug(TAG, "HIGH_BEAM_STATE " + hornOn);
                    }
                }
                break;
            // Command results are carried in the nested Integer code. For 20208 the message
            // depends on the saved lock_condition drive type (default TYPE_1); a stored name that
            // is not a DriveType makes valueOf throw IllegalArgumentException. Both 20208 and
            // 20207 flip the lock icon level.
            case 10001:
                switch ((Integer) value) {
                    case 20208:
                        LockInfo.DriveType lockCondition = LockInfo.DriveType.valueOf(getActivity().getSharedPreferences(
                                "app.conf", Context.MODE_PRIVATE).getString(
                                        "lock_condition", LockInfo.DriveType.TYPE_1.name()));
                        switch (lockCondition) {
                            case TYPE_1:
                                showErrorDialog(R.string.error_lock_set_condition_fail);
                                break;

                            case TYPE_2:
                                showErrorDialog(R.string.error_lock_set_condition_fail_2);
                                break;
                            default:
                                break;
                        }
                        toggleSwitchLevel(getView(), R.id.device_lock_switch);
                        break;
                    case 20207:
                        showErrorDialog(R.string.error_lock_set_fail);
                        toggleSwitchLevel(getView(), R.id.device_lock_switch);
                        break;
                    case 20218:
                        if (resumed) {
                            showErrorDialog(R.string.error_switch_to_remote_mode);
                        }
                        break;
                }
                break;
            case 10233:
                boolean remoteControlOn = (Boolean) value;

                Logger.logDebug(TAG, "turn_on_remote_control_mode:" + remoteControlOn);

                if (remoteControlOn && resumed) {
                    jumpToRemoteControl();
                }
                break;
            // A true value shows the brake tip only while resumed; false closes whichever shared
            // error dialog is open.
            case 10237:
                if ((Boolean) value) {
                    if (resumed) {
                        ErrorDialog.showError(getActivity(), R.string.tips_brake_on);
                    }
                } else {
                    ErrorDialog.dismissCurrent();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Flips a level-list drawable between levels 0 and 1. Any other level is left unchanged.
     */
    private void toggleSwitchLevel(View view, int resId) {
        ImageView imageView = (ImageView) view.findViewById(resId);
        LevelListDrawable drawable = (LevelListDrawable) imageView.getDrawable();
        int level = drawable.getLevel();
        switch (level) {
            case 0:
                drawable.setLevel(1);
                break;
            case 1:
                drawable.setLevel(0);
                break;
            default:
                break;
        }
    }

    /**
     * Consecutive low-average calls; the alarm fires when this reaches 8 and restarts from 0.
     */
    public int alarmCounter = 0;
    public int sampleCount = 0;
    /**
     * Ring buffer of the last 20 RSSI samples. sampleIndex is the next slot to overwrite,
     * sampleSum is the running total, and averageValue is the trimmed average.
     */
    public int[] samples = new int[20];
    public int sampleIndex = 0;
    public int sampleSum = 0;
    public int averageValue = 0;

    // Keeps a trimmed moving average of the last 20 samples and alarms when it stays below -80
    public final void processSample(Object value) {
        // Samples are taken only when getRssi is not -127. The first 20 calls fill the buffer. The
        // next call only sums it and drops its own sample. After that, each call computes the
        // trimmed average of the current window and then overwrites the oldest slot. Example:
        // twenty samples of -85 sum to -1700; removing max and min leaves -1530, and dividing by
        // 18 gives -85.
        if (device.getRssi() != -127) {
            if (sampleCount < samples.length) {
                samples[sampleCount] = Integer.valueOf(value.toString());
                sampleCount++;
            } else {
                if (sampleSum == 0) {
                    for (int i = 0; i < samples.length; i++) {
                        sampleSum += samples[i];
                    }
                } else {
                    int max = samples[0];
                    int min = max;
                    for (int i = 0; i < samples.length; i++) {
                        if (samples[i] > max) {
                            max = samples[i];
                        }

                        if (samples[i] < min) {
                            min = samples[i];
                        }
                    }

                    averageValue = (sampleSum - max - min) / (samples.length - 2);

                    sampleSum -= samples[sampleIndex];
                    samples[sampleIndex] = Integer.valueOf(value.toString());
                    sampleSum += samples[sampleIndex];

                    if (sampleIndex == samples.length - 1) {
                        sampleIndex = 0;
                    } else {
                        sampleIndex++;
                    }
                }
            }
        }

        // The alarm logic runs even when sampling was skipped, using the last average. While the
        // average is below -80, the 9th consecutive call vibrates and plays the sound, and later
        // alarms come every 8 calls. Any call at or above -80 resets the count.
        if (averageValue < -80) {
            if (alarmCounter == 8) {
                AppEnvironment.vibrate(getActivity(), 1000);
                soundPool.play(soundId, 1, 1, 0, 0, 1);
                alarmCounter = 0;
            }
            alarmCounter++;
        } else {
            alarmCounter = 0;
        }
    }

    /**
     * EventBus subscriber. hostAddress gets the event's IP only when Wi-Fi is connected and that
     * IP equals the helmet host; every other event clears it to an empty string.
     */
    @Subscribe
    public void updateWifiState(WiFiBroadcastReceiver.ConnectionStatus status) {
        if (status != null && status.isConnected() && AppEnvironment.getHelmetHost().equals(status.getIp())) {
            hostAddress = status.getIp();
        } else {
            hostAddress = "";
        }
    }
}
