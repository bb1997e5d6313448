/*
 * Shows the main board firmware version of the device selected in the shared DeviceManager, and
 * lets the user pick a firmware variant for a main board update. onStart registers this screen as
 * a device listener, takes the selected device and fills in the version text, and onStop
 * unregisters it. A bottom popup of variant choices opens in two ways: two seconds after a refresh
 * whose version parses as "unknown" (through the handler), or after five quick taps on the action
 * button for an H3T device. The chosen variant is kept in selectedVersion. When an ObjectHolder
 * event arrives over EventBus and the screen is not destroyed, that variant is handed to
 * MainBoardUpdateDialog.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;

import app.device.control.DeviceManager;
import app.device.control.DeviceManager.DeviceStateListener;
import app.dialog.MainBoardUpdateDialog;
import app.dialog.OkCancelDialog2;
import app.dialog.OkDialog;
import app.model.ObjectHolder;
import app.util.VersionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentMainDeviceMainBoardSettingFirmwareVersion extends BaseActivtiy implements OnClickListener, DeviceStateListener {

    public static final String TAG = "FragmentMainDeviceMainBoardSettingFirmwareVersion";

    /**
     * Selected device, read from the controller in onStart. It may be null, in which case the
     * version shows as unknown and taps on the action button are ignored.
     */
    public SelfBalancingCar device;

    public TextView versionView;

    public Button checkUpdateButton;

    public DeviceManager controller;

    public TextView actionButton;

    public View backButton;

    public TextView titleView;

    public TextView dateView;

    /**
     * Texts from event 10263 joined with " | ". It stays null until the first such event.
     */
    public String historyText;

    /**
     * Number of taps on the action button in the current two-second window. MSG_RESET_COUNTER
     * resets it, and so does reaching five taps.
     */
    public int clickCount = 0;

    public static final int MSG_RESET_COUNTER = 0x01;

    public static final int MSG_SHOW_POPUP = 0x02;

    /**
     * Firmware variant passed to MainBoardUpdateDialog. It stays "unknown" until a popup button
     * sets it, and the cancel button leaves it as it is.
     */
    public String selectedVersion = "unknown";

    /**
     * Static, so every instance of this screen shares it. onDestroy sets it, onResume clears it,
     * and the update dialog opens only while it is false.
     */
    public static boolean destroyed = false;

    public PopupWindow popupWindow;

    /**
     * Created with the activity on the main thread, so the delayed messages run on that thread and
     * can touch views and clickCount directly.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET_COUNTER:
                    clickCount = 0;
                    break;
                case MSG_SHOW_POPUP:
                    // Exceptions from showPopup are printed and dropped, so a popup that cannot be
                    // shown does not crash the delayed message.
                    try {
                        showPopup();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void showInfoDialog(int strId) {
        new OkDialog(this, this.getString(R.string.label_check_for_firmware_update), this.getString(strId));
    }

    private void showUpdateConfirmDialog() {
        new OkCancelDialog2(this, this.getString(R.string.label_check_for_firmware_update), this.getString(R.string.desc_firmware_update_confirm));
    }

    /**
     * The raw version name is written only when the device reports state 3; with no device, or in
     * any other state, the unknown label is shown. When VersionUtils.parseVersion returns
     * "unknown", the variant popup is scheduled for 2000 ms later.
     */
    private void refreshVersion() {
        if (device == null) {
            showUnknownVersion();
            return;
        }

        // state 3 means the device is connected
        if (device.getStateId() == 3) {
            versionView.setText(device.getVersionName());
            String version = VersionUtils.parseVersion(device.getVersionName());
            if (version.equals("unknown")) {
                handler.sendEmptyMessageDelayed(MSG_SHOW_POPUP, 2000);
            }
        } else {
            showUnknownVersion();
        }
    }

    private void showUnknownVersion() {
        versionView.setText(R.string.value_unknown);
    }

    @Override
    public void initData() {
    }

    /**
     * initViews 初始化控件
     */
    @Override
    public void initViews() {
        backButton = findViewById(R.id.action_bar_button_back);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        actionButton = (TextView) findViewById(R.id.action_button);
        actionButton.setVisibility(View.VISIBLE);
        dateView = (TextView) findViewById(R.id.tv_notifity_date);
        versionView = (TextView) findViewById(R.id.tv_current_version);
        titleView.setText(R.string.label_main_board_update);
        checkUpdateButton = (Button) findViewById(R.id.btn_check_update);
        checkUpdateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showUpdateConfirmDialog();
            }
        });
        backButton.setOnClickListener(this);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Taps count only for an H3T device; with any other model, or with no device, the
                // tap does nothing.
                if (device == null || !TextUtils.equals("H3T", device.getModelName())) {
                    return;
                }

                // Example: the first tap schedules a reset in 2000 ms, taps two to four only add
                // to the count, and a fifth tap inside that window opens the popup and sets the
                // count back to 0. If the window ends first, the reset message clears the count
                // and the next tap starts a new window.
                clickCount++;
                if (clickCount == 5) {
                    showPopup();
                    clickCount = 0;
                } else if (clickCount == 1) {
                    handler.sendEmptyMessageDelayed(MSG_RESET_COUNTER, 2000);
                }
            }
        });
    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar device) {

    }

    @Override
    public void onDeviceUpdated(SelfBalancingCar device, int event, Object extra) {
        // Callbacks can concern other devices; only the one shown here is handled.
        if (device != this.device) {
            return;
        }

        switch (event) {
            case 10224: {
                versionView.setText(this.device.getVersionName());
                break;
            }
            case 10263: {
                String text = (String) extra;
                // Example: events carrying "a" and then "b" show "a | b".
                this.historyText = this.historyText == null ? text : this.historyText + " | " + text;
                dateView.setText(this.historyText);
                break;
            }
        }
    }

    private void showDialog(String firmwareVersion) {
        new MainBoardUpdateDialog(this, firmwareVersion);
    }

    @Override
    public void onScanningChanged(boolean connected) {
    }

    /**
     * onClick OnClick方法
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.action_bar_button_back) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_device_setting_mainboard_version);
        // The static manager in ActivityDeviceMain must already be set, because onStart uses it
        // without a null check.
        this.controller = ActivityDeviceMain.deviceManager;
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the flag here keeps a late ObjectHolder event from opening a dialog. After that
        // the selected device is released and the screen leaves EventBus.
        destroyed = true;
        detachDevice();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(ObjectHolder event) {
        if (!destroyed) {
            // Uses whatever variant was picked, or "unknown" if the popup was never used.
            showDialog(this.selectedVersion);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        destroyed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        controller.registerListener(this);
        // The device is read again on every start, so a selection changed while the screen was
        // stopped shows up here; onSelectedDeviceChanged itself does nothing.
        device = controller.getSelectedDevice();
        refreshVersion();
    }

    @Override
    public void onStop() {
        super.onStop();
        controller.unregisterListener(this);
    }

    @Override
    public void loadIntentData() {

    }

    public void detachDevice() {
        if (device != null) {
            device.release();
        }
    }

    public void showPopup() {
        // Each call inflates a new popup and replaces popupWindow, so the button handlers always
        // dismiss the latest one.
        View popupView = LayoutInflater.from(this).inflate(R.layout.item_profile_video_share_popupwindow, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
        // Neither focusable nor closed by outside touches, so the popup is closed through its own
        // buttons.
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        bindPopupViews(popupView);
    }

    /**
     * Each variant button stores its variant name in selectedVersion and dismisses the popup.
     * Cancel dismisses it without changing the selection.
     */
    public final void bindPopupViews(View popupView) {
        final RelativeLayout rl_profile_share_mask = (RelativeLayout) popupView.findViewById(R.id.rl_profile_share_mask);
        TextView firmwareTLButton = (TextView) popupView.findViewById(R.id.firmware_version_TL);
        TextView firmwareTSButton = (TextView) popupView.findViewById(R.id.firmware_version_TS);
        TextView firmwareWLTButton = (TextView) popupView.findViewById(R.id.firmware_version_WLT);
        TextView firmwareCancelButton = (TextView) popupView.findViewById(R.id.firmware_version_cancel);
        firmwareTLButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedVersion = "H3TL10";
                popupWindow.dismiss();
            }
        });
        firmwareTSButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedVersion = "H3TS10";
                popupWindow.dismiss();
            }
        });
        firmwareWLTButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedVersion = "WLT";
                popupWindow.dismiss();
            }
        });
        firmwareCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
}
