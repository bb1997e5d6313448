/*
 * Shows current speed, speed limit, distance and power gear for the selected device, reading them
 * on start and updating them from device events. While the screen is started the device is told to
 * show its speed information page. It is switched back to its home page on stop, or when a
 * different device is selected. Rows are hidden by model name, wireless build and the device's
 * balance and motor configuration. Unknown values, negative readings and standby show a shared
 * unknown text, and error tips use one ErrorDialog that suppresses repeats.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.LockInfo;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;

import app.device.control.DeviceManager;
import app.dialog.ErrorDialog;
import app.util.Logger;

public class FragmentMainDeviceSpeedAndMileage extends BaseActivtiy implements DeviceManager.DeviceStateListener {
	public static final String TAG = "FragmentMainDeviceSpeedAndMileage";

	public SelfBalancingCar selectedDevice;

	public View backButton;
	public TextView titleView;

	public RelativeLayout currentDistanceLayout;

	public RelativeLayout speedLabelLayout;

	public DeviceManager deviceManager;

	private String formatSpeed(float speed) {
		// -1 marks an unknown speed. Any other value is formatted and its comma turned into a dot,
		// so a format giving "12,5" shows "12.5".
		if (speed == -1) {
			return getString(R.string.value_unknown);
		} else {
			return getString(R.string.value_device_speed, speed).replace(',', '.');
		}
	}

	private void setTextById(int id, String text) {
		TextView textView = (TextView) findViewById(id);
		textView.setText(text);
	}

	private void setCurrentSpeed(String text) {
		setTextById(R.id.value_device_current_speed, text);
	}

	private void setLimitSpeed(String text) {
		setTextById(R.id.value_device_limit_speed, text);
	}

	private void setPowerGear(String text) {
		setTextById(R.id.value_power_gear, text);
	}

	private String formatDistance(int count) {
		// For example, a count of 200 on a special model becomes 200 × 5 − 0.005 = 999.995, shown
		// as about 0.999995 after dividing by 1000. Other models show count / 1000, so 1500 gives
		// 1.5.
		float distance = count;

		if (selectedDevice != null && selectedDevice.isSpecialCarModel()) {
			// The clamp keeps this at 0 or more, so on a special model a count of -1 becomes 0 and
			// never reaches the unknown branch.
			distance = Math.max(0, count * 5f - 0.005f);
		}
		if (distance == -1) {
			return getString(R.string.value_unknown);
		} else {
			return getString(R.string.value_device_current_distance, distance / 1000).replace(',', '.');
		}
	}

	private void setCurrentDistance(String text) {
		setTextById(R.id.value_current_distance, text);
	}

	private class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the back button gets this listener, so no other view reaches this check.
			if (v.getId() == R.id.action_bar_button_back) {
				finish();
			}
		}

	}

	@Override
	public void initData() {
		View.OnClickListener listener = new BackClickListener();
		backButton.setOnClickListener(listener);
	}

	@Override
	public void initViews() {
		// Reads the selected device from deviceManager, so onCreate must assign deviceManager
		// first.
		selectedDevice = deviceManager.getSelectedDevice();
		backButton = findViewById(R.id.action_bar_button_back);
		titleView = (TextView) findViewById(R.id.action_bar_title);
		currentDistanceLayout = (RelativeLayout) findViewById(R.id.relative_device_current_distance_2);
		speedLabelLayout = (RelativeLayout) findViewById(R.id.linear_label_device_speed_2);
		// On a wireless build, the H3S and H3T models hide both the distance row and the speed
		// label row.
		if (selectedDevice != null && SelfBalancingCar.wirelessModel && (TextUtils.equals("H3S", selectedDevice.getModelName()) || TextUtils.equals("H3T", selectedDevice.getModelName()))) {
			currentDistanceLayout.setVisibility(View.GONE);
			speedLabelLayout.setVisibility(View.GONE);
		}

		// SR3, SR5 and SR6 hide the distance row on any build.
		if (selectedDevice != null && (TextUtils.equals("SR3", selectedDevice.getModelName()) || TextUtils.equals("SR5", selectedDevice.getModelName()) || TextUtils.equals("SR6", selectedDevice.getModelName()))) {
			currentDistanceLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScanningChanged(boolean enabled) {
	}

	@Override
	public void onSelectedDeviceChanged(SelfBalancingCar device) {
		// The previous device is sent back to its home page before the field is replaced, then the
		// new device gets the speed page.
		if (selectedDevice != null && selectedDevice != device)
		    {
		    selectedDevice.showHomePage();
		    }
		selectedDevice = device;
		refreshData();
		if (selectedDevice != null)
		    {
		    selectedDevice.showSpeedInformationPage();
		    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_device_speed_mileage);
		deviceManager = ActivityDeviceMain.deviceManager;
		initViews();
		// loadIntentData must follow initViews because it writes to titleView.
		initData();
		loadIntentData();
	}

	private void refreshData() {
		Logger.logDebug(TAG, "initData mSelectedDevice is null = " + (selectedDevice == null));

		if (selectedDevice == null) {
			showUnknownValues();
		} else {
			int stateId = selectedDevice.getStateId();
			// 3: 已连接
			if (stateId == 3) {
				// Only a device reporting stateId 3 shows live values; any other state shows
				// unknown in all four rows.
				showDeviceValues();
			} else {
				showUnknownValues();
			}
		}
	}

	private void showUnknownValues() {
		setCurrentSpeed(getString(R.string.value_unknown));
		setLimitSpeed(getString(R.string.value_unknown));
		setCurrentDistance(getString(R.string.value_unknown));
		setPowerGear(getString(R.string.value_unknown));
	}

	private void showDeviceValues() {
		setCurrentSpeed(formatSpeed(selectedDevice.getSpeed()));
		setCurrentDistance(formatDistance(selectedDevice.getDistance()));
		// The limit shown comes from getUserMaxSpeedNormal and is formatted by the level-mode rule
		// in formatLimitSpeed.
		setLimitSpeed(formatLimitSpeed(selectedDevice.getUserMaxSpeedNormal()));
		setPowerGear(formatPowerGear(selectedDevice.getPowerGear()));
	}

	@Override
	public void onStart() {
		super.onStart();
		deviceManager.registerListener(this);
		selectedDevice = deviceManager.getSelectedDevice();
		refreshData();
		// Visibility is recomputed on each start, since the device or its configuration may have
		// changed while the screen was stopped.
		updateVisibility();
		if (selectedDevice != null)
		    {
		    selectedDevice.showSpeedInformationPage();
		    }
	}

	private void updateVisibility() {
		updateSpeedLimitVisibility();
		updatePowerGearVisibility();
	}

	private void updatePowerGearVisibility() {
		// With no device, the power gear row keeps its current visibility.
		if (selectedDevice == null) {
			return;
		}
		LockInfo.MotorConfig config = selectedDevice.getPowerSettings();
		if (config != null && config.isPowerGearSupported()) {
			findViewById(R.id.layout_power_gear).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_power_gear).setVisibility(View.GONE);
		}
		// This SR model check runs last, so it hides the row even when the config supports power
		// gears.
		if (selectedDevice != null && (TextUtils.equals("SR3", selectedDevice.getModelName()) || TextUtils.equals("SR5", selectedDevice.getModelName()) || TextUtils.equals("SR6", selectedDevice.getModelName()))) {
			findViewById(R.id.layout_power_gear).setVisibility(View.GONE);
		}
	}

	private void updateSpeedLimitVisibility() {
		LockInfo.BalanceConfig config = selectedDevice == null ? null : selectedDevice.getCarModelSettings();
		if (config != null && config.isSpeedLimitSupported()) {
			// These four models show the limit row only in IDLE work mode. Other models show it
			// whenever the config supports a speed limit.
			if (TextUtils.equals(selectedDevice.getModelName(), "R3") || TextUtils.equals(selectedDevice.getModelName(), "R5+") || TextUtils.equals(selectedDevice.getModelName(), "R6")
					|| TextUtils.equals(selectedDevice.getModelName(), "R8+")) {
				if (selectedDevice.getWorkMode() == SelfBalancingCar.WorkMode.IDLE) {
					findViewById(R.id.layout_device_limit_speed).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.layout_device_limit_speed).setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.layout_device_limit_speed).setVisibility(View.VISIBLE);
			}
			TextView rateLabel = (TextView) findViewById(R.id.label_device_speed_limit);
			// Level mode swaps the row label for the alternate string; formatLimitSpeed formats
			// the value to match.
			if (config.isLevelMode()) {
				rateLabel.setText(R.string.label_device_speed_limit_fr);
			} else {
				rateLabel.setText(R.string.label_device_speed_limit);
			}
		} else {
			findViewById(R.id.layout_device_limit_speed).setVisibility(View.GONE);
		}
		if (selectedDevice != null && (TextUtils.equals("SR3", selectedDevice.getModelName()) || TextUtils.equals("SR5", selectedDevice.getModelName()) || TextUtils.equals("SR6", selectedDevice.getModelName()))) {
			findViewById(R.id.layout_device_limit_speed).setVisibility(View.GONE);
		}
	}

	@Override
	public void onStop() {
		// Unregistering here pairs with registerListener in onStart.
		super.onStop();
		deviceManager.unregisterListener(this);
		// Paired with showSpeedInformationPage in onStart and onSelectedDeviceChanged.
		if (selectedDevice != null)
		    {
		    selectedDevice.showHomePage();
		    }
	}

	@Override
	public void loadIntentData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		// A missing extra gives a null title.
		String name = intent.getStringExtra("titleName");
		titleView.setText(name);
	}

	@Override
	public void onDeviceUpdated(SelfBalancingCar device, int eventType, Object data) {
		if (device != selectedDevice) {
			return;
		}
		switch (eventType) {
		case 10208:
			// The speed, limit and gear events carry a Float and the distance event an Integer.
			// Each is formatted and written to its row.
			float currentSpeed = ((Float) data).floatValue();
			setCurrentSpeed(formatSpeed(currentSpeed));
			break;
		case 10210:
			float limitSpeed = ((Float) data).floatValue();
			setLimitSpeed(formatLimitSpeed(limitSpeed));
			break;
		case 10207:
			int overSpeedCount = ((Integer) data).intValue();
			setCurrentDistance(formatDistance(overSpeedCount));
			break;
		case 10230:
			float powerGearValue = ((Float) data).floatValue();
			setPowerGear(formatPowerGear(powerGearValue));
			break;
		// 10223: 设备配置变化
		case 10223:
			// A configuration change recomputes row visibility and rereads the limit and gear,
			// since their display depends on the configuration.
			updateVisibility();

			setLimitSpeed(formatLimitSpeed(selectedDevice.getUserMaxSpeedNormal()));
			setPowerGear(formatPowerGear(selectedDevice.getPowerGear()));
			break;
		// 10227: 待机状态变化
		case 10227:
			boolean inStandby = ((Boolean) data).booleanValue();
			// Uses the same standby prefix rule as the light screen, with the contains check
			// evaluated first.
			if (inStandby && ("S,A".contains(selectedDevice.getModelPrefix()) || TextUtils.isEmpty(selectedDevice.getModelPrefix()))) {
				showErrorTip(R.string.error_wakeup_device_first);
			}
			if (inStandby) {
				// Standby shows unknown in all rows and returns. Leaving standby closes the tip
				// and clears the repeat guard.
				showUnknownValues();
				return;
			} else {
				dismissTip();
				lastTipDialogResId = -1;
			}
			break;
		default:
			break;
		}
	}

	public final String formatLimitSpeed(float speed) {
		String speedString = null;
		/* 此处对法规的设置的显示做了特殊处理 */
		LockInfo.BalanceConfig config = selectedDevice.getCarModelSettings();
		if (config != null && config.isLevelMode()) {
			// Level mode shows a whole-number level. 3.0 gives the plural string with 3, and
			// anything within 0.01 of 1 gives the singular string, so 0.995 passes 0 to it after
			// the int cast.
			if (Math.abs(speed - 1f) > 0.01) {
				speedString = getString(R.string.value_device_speed_more_than_one, (int) (speed));
			} else {
				speedString = getString(R.string.value_device_speed_1, (int) (speed));
			}
		} else {
			speedString = getString(R.string.value_device_speed, speed).replace(',', '.');
		}

		// The negative check comes last and overrides whatever was formatted, so -1 always shows
		// unknown.
		if (speed < 0) {
			speedString = getString(R.string.value_unknown);
		}
		return speedString;
	}

	public final String formatPowerGear(float gear) {
		String result = null;
		if (gear < 0) {
			result = getString(R.string.value_unknown);
			return result;
		}
		// For example, 2.7 gives the plural string with 2, 1.005 the singular string with 1, 0.5
		// the off string, and -1 unknown.
		if (gear >= 1) {
			if (Math.abs(gear - 1f) > 0.01) {
				result = getString(R.string.value_device_speed_more_than_one, (int) (gear));
			} else {
				result = getString(R.string.value_device_speed_1, (int) gear).replace(',', '.');
			}
		} else {
			result = getString(R.string.off);
		}

		return result;

	}

	/**
	 * Last tip string id, or -1 for none; showErrorTip skips a request for the id already shown.
	 */
	public int lastTipDialogResId = -1;
	public ErrorDialog tipDialog;

	private void showErrorTip(int errorResource) {
		if (lastTipDialogResId != errorResource) {
			lastTipDialogResId = errorResource;
			dismissTip();
			tipDialog = new ErrorDialog(this, getString(errorResource));
		}
	}

	private void dismissTip() {
		if (tipDialog != null) {
			tipDialog.dismiss();
			tipDialog = null;
		}
	}

}
