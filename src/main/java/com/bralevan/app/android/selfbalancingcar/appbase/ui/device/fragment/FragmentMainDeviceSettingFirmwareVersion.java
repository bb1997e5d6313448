/*
 * Shows the selected device's firmware version and starts a firmware update. On start it registers
 * with DeviceManager, reads the selected device and draws either its version or an unknown value,
 * and device events keep that text current until stop. Tapping the check button when the device
 * has stateId 3 opens a confirm dialog. ObjectHolder events then choose between a password dialog
 * and a connect dialog, and a StringValue event carries the password into startFirmwareUpdate. The
 * static destroyed flag gates ObjectHolder handling and is shared by every instance of this class.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;

import app.ble.device.AbstractBleDevice;
import app.device.control.DeviceManager;
import app.dialog.FirmwareUpdateDialog;
import app.dialog.OkCancelDialog2;
import app.dialog.OkDialog;
import app.dialog.PasswordDialog;
import app.model.ObjectHolder;
import app.model.StringValue;
import app.util.FirmwareHelper;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Firmware version screen for the selected device, run as an activity. Device state arrives
 * through DeviceManager while started, and dialog results arrive through EventBus from onCreate to
 * onDestroy.
 */
public class FragmentMainDeviceSettingFirmwareVersion extends BaseActivtiy implements View.OnClickListener, DeviceManager.DeviceStateListener {

	public static final String TAG = "FragmentMainDeviceSettingFirmwareVersion";
	public static final boolean DEBUG = true;

	public View backButton;
	public TextView titleView;

	/**
	 * Device whose events are accepted. It is reassigned in onStart and onSelectedDeviceChanged
	 * and may be null.
	 */
	public SelfBalancingCar selectedDevice;
	public DeviceManager deviceManager;

	public int screenWidth;
	/**
	 * These scales are applied to screenWidth in initViews: on a 1080 px wide display the icon
	 * becomes 324 px square and the circle 432 px square.
	 */
	public final float iconScale = 0.3f;
	public final float circleScale = 0.4f;

	public ImageView iconView;
	public ImageView circleView;

	public Button checkUpdateButton;

	public static final int DEFAULT_STATE = 0;

	/**
	 * Static, so one value is shared across instances. It is set true in onDestroy and false in
	 * onResume, and while it is true the ObjectHolder handler does nothing.
	 */
	public static boolean destroyed;

	/**
	 * Set from the device's model code, not from its revisions, when a connected version is shown.
	 */
	public String firmwareVersion;

	@Override
	public void onScanningChanged(boolean enabled) {
	}

	private void setViewText(int viewId, String text) {
		TextView textView = (TextView) findViewById(viewId);
		textView.setText(text);
	}

	private void showCurrentVersion(String hardwareVersion, String softwareVersion) {
		// A "W " prefix is added only for a wireless build whose device software revision starts
		// with the fixed string; with wirelessModel false the text is just the combined versions.
		// selectedDevice must be non-null here.
		String hwStr = (SelfBalancingCar.wirelessModel && !TextUtils.isEmpty(selectedDevice.getSoftwareRevision()) && selectedDevice.getSoftwareRevision().startsWith(
				"Bralevan-T404-AP")) ? "W " : "";
		String tvHW = hwStr + FirmwareHelper.combineVersions(hardwareVersion, softwareVersion);
		setViewText(R.id.tv_current_version, tvHW);
	}

	private void showErrorDialog(int resId) {
		new OkDialog(this, getString(R.string.label_check_for_firmware_update), getString(resId));
	}

	private void showUpdateConfirmDialog() {
		new OkCancelDialog2(this, getString(R.string.label_check_for_firmware_update), getString(R.string.desc_firmware_update_confirm));
	}

	/*
	 * 获取屏幕宽度
	 */
	private int getScreenWidth() {
		// Reads the default display's size in pixels; only the width is used, to size the two
		// images.
		Display d = getWindowManager().getDefaultDisplay();
		Point p = new Point();
		d.getSize(p);
		return p.x;
	}

	/*
	 * 刷新固件版本信息
	 */
	private void refreshVersionInfo() {
		if (selectedDevice == null) {
			showUnknownVersion();
		} else {
			// Any state other than 3 shows the unknown text, the same as having no device.
			int stateId = selectedDevice.getStateId();
			// 3: 已连接
			if (stateId == 3) {
				showConnectedVersion();
			} else {
				showUnknownVersion();
			}
		}
	}

	/*
	 * 在连接蓝牙之后，显示当前硬件和软件版本信息
	 */
	private void showConnectedVersion() {
		// With legacyProtocol set nothing is drawn here, so the version text keeps whatever it
		// showed before.
		if (!SelfBalancingCar.legacyProtocol) {
			showCurrentVersion(selectedDevice.getFirmwareRevision(), selectedDevice.getSoftwareRevision());
			firmwareVersion = selectedDevice.getModelCode();

		}
	}

	/*
	 * 未连接时，显示为未知
	 */
	private void showUnknownVersion() {
		// Also resets the tv_label text, which the connected path leaves untouched.
		setViewText(R.id.tv_current_version, getString(R.string.value_unknown));
		setViewText(R.id.tv_label, getString(R.string.label_firmware_update));
	}

	private void showDownloadDialog() {
		new PasswordDialog(this);
	}

	private void startFirmwareUpdate(String pwd) {
		// Passes the password as both arguments, then requests update mode; selectedDevice must be
		// non-null here.
		selectedDevice.changePassword(pwd, pwd);
		selectedDevice.enterFirmwareUpdateMode();
		ToastUtils.showLongToastIn(this, R.string.enter_firmware_update_model);
	}

	private void showConnectDialog() {
		new FirmwareUpdateDialog(this);
	}

	@Override
	public void initData() {
		// Runs after initViews, which must already have assigned backButton and checkUpdateButton.
		backButton.setOnClickListener(this);
		checkUpdateButton.setOnClickListener(this);
	}

	@Override
	public void initViews() {
		backButton = findViewById(R.id.action_bar_button_back);
		titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText(getString(R.string.label_firmware_update));
		checkUpdateButton = (Button) findViewById(R.id.btn_check_update);
		screenWidth = getScreenWidth();
		iconView = (ImageView) findViewById(R.id.iv_icon);
		FrameLayout.LayoutParams icon_params = (FrameLayout.LayoutParams) iconView.getLayoutParams();
		// Makes both images square, with the side taken from the screen width so they scale with
		// the display.
		icon_params.width = icon_params.height = (int) (screenWidth * iconScale);
		iconView.setLayoutParams(icon_params);
		circleView = (ImageView) findViewById(R.id.iv_circle);
		FrameLayout.LayoutParams circle_params = (FrameLayout.LayoutParams) circleView.getLayoutParams();
		circle_params.width = circle_params.height = (int) (screenWidth * circleScale);
		circleView.setLayoutParams(circle_params);

	}

	@Override
	public void onSelectedDeviceChanged(SelfBalancingCar device) {
		selectedDevice = device;
		refreshVersionInfo();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Either back id closes the screen, though initData attaches this listener only to
		// action_bar_button_back.
		if (id == R.id.action_bar_button_back || id == R.id.action_bar_text_back) {
			onBackPressed();
		} else if (id == R.id.btn_check_update) {
			AbstractBleDevice device = selectedDevice;
			// Connected means a device is selected and reports stateId 3; the confirm dialog opens
			// in either protocol mode.
			boolean connected = (device != null && device.getStateId() == 3);
			if (connected) {
				if (SelfBalancingCar.legacyProtocol) {
					showUpdateConfirmDialog();
				} else {
					showUpdateConfirmDialog();
				}
			} else {
				showErrorDialog(R.string.desc_no_connected_device);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views. The EventBus registration
		// here is undone in onDestroy.
		setContentView(R.layout.fragment_device_setting_firmware_version);
		// Takes the DeviceManager held statically by ActivityDeviceMain; onStart uses it without a
		// null check.
		deviceManager = ActivityDeviceMain.deviceManager;
		EventBus.getDefault().register(this);
		initViews();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		destroyed = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with unregisterListener in onStop, so device events reach this screen only
		// between start and stop.
		deviceManager.registerListener(this);
		selectedDevice = deviceManager.getSelectedDevice();
		refreshVersionInfo();

	}

	@Override
	public void onStop() {
		super.onStop();
		deviceManager.unregisterListener(this);
	}

	@Override
	public void loadIntentData() {

	}

	@Override
	public void onDeviceUpdated(SelfBalancingCar device, int eventType, Object data) {
		// Events for any device other than the current selection are dropped.
		if (device != selectedDevice) {
			return;
		}
		switch (eventType) {
		case 10004:
			// Unlike showConnectedVersion, these cases redraw the version without checking
			// legacyProtocol.
			showCurrentVersion(selectedDevice.getFirmwareRevision(), selectedDevice.getSoftwareRevision());
			break;
		// 10000: 状态变化
		case 10000:
			refreshVersionInfo();
			break;
		case 10008:
			showCurrentVersion(selectedDevice.getFirmwareRevision(), selectedDevice.getSoftwareRevision());
			break;
		}
	}

	@Subscribe
	public void onEventMainThread(StringValue value) {
		// The string value is used directly as the password for the update request.
		String pwd = value.getValue();
		startFirmwareUpdate(pwd);
	}

	@Subscribe
	public void onEventMainThread(ObjectHolder object) {
		if (destroyed) {
			return;
		}
		// Skipped when selectedDevice is null or its software revision is null or empty.
		if (SelfBalancingCar.wirelessModel && selectedDevice != null && !TextUtils.isEmpty(selectedDevice.getSoftwareRevision()) && selectedDevice.getSoftwareRevision().startsWith("Bralevan-T404-AP")) {
			showConnectDialog();
			return;
		}
		// For example, a wireless build on the non-legacy protocol with revision "X1" gets the
		// password dialog, while a non-wireless build always gets the connect dialog.
		if (SelfBalancingCar.wirelessModel && !SelfBalancingCar.legacyProtocol) {
			showDownloadDialog();
		} else {
			showConnectDialog();
		}
	}
}
