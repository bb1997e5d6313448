/*
 * Shows the selected balancing car's battery level and keeps it current while the page is started.
 * onStart registers with the shared DeviceManager, takes its selected car and switches that car to
 * its battery information page. onStop unregisters and returns the car to its home page. In
 * between, events for that car update the battery text; event 10227 also shows the unknown text
 * with an ErrorDialog, or dismisses the dialog. The callbacks share the current car, the dialog
 * and the dialog's string id.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;

import app.device.control.DeviceManager;
import app.dialog.ErrorDialog;
import app.util.AppEnvironment;

public class FragmentMainDeviceBattery extends BaseActivtiy
		implements DeviceManager.DeviceStateListener {
	public static final String TAG = "FragmentMainDeviceBattery";
	public SelfBalancingCar car;
	/**
	 * Holds the string resource id of the open dialog, or -1 when none is open; showLoadingDialog
	 * compares against it.
	 */
	public int currentState = -1;
	public ErrorDialog loadingDialog;
	public DeviceManager deviceHelper;
	public View backButton;
	public TextView titleView;

	private void setViewText(int id, String szData) {
		TextView tv = (TextView) findViewById(id);
		tv.setText(szData);
	}

	/**
	 * The level is recorded in AppEnvironment only when a car with a non-empty model name is
	 * selected. A value of -1 gives the unknown text; any other value is formatted, e.g. 57 into
	 * value_device_battery.
	 */
	private String getBatteryText(int b) {
		if ((car != null) && (!TextUtils.isEmpty(car.getModelName()))) {
			AppEnvironment.recordBatteryLevel(b);
		}
		return b == -1 ? getString(R.string.value_unknown)
				: getString(R.string.value_device_battery, new Object[] { Integer.valueOf(b) });
	}

	private void showLoadingDialog(int state) {
		// A repeated id keeps the current dialog. dismissDialog resets currentState, so after a
		// dismiss the same id opens a new dialog.
		if (currentState != state) {
			dismissDialog();

			currentState = state;

			loadingDialog = new ErrorDialog(this, getString(state));
			return;
		}
	}

	private void dismissDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		currentState = -1;
	}

	private void refreshBattery() {
		// Only a car whose state id is 3 shows its percentage; no car, or any other state, shows
		// the unknown text.
		if (car == null)
			showUnknownBattery();
		else {
			if (car.getStateId() == 3)
				showBatteryLevel();
			else
				showUnknownBattery();
		}
	}

	private void showBatteryLevel() {
		int battery = car.getBatteryPercent();
		showBatteryText(getBatteryText(battery));
	}

	private void showUnknownBattery() {
		showBatteryText(getString(R.string.value_unknown));
	}

	private void showBatteryText(String batteryText) {
		setViewText(R.id.value_battery, batteryText);
	}
	@Override
	public void loadIntentData() {
		final Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		final String titleName = intent.getStringExtra("titleName");
		titleView.setText(titleName);
	}
	@Override
	public void initListeners() {
		View.OnClickListener backListener = new BackClickListener();
		backButton.setOnClickListener(backListener);
	}
	@Override
	public void initViews() {
		backButton = findViewById(R.id.action_bar_button_back);
		titleView = (TextView)findViewById(R.id.action_bar_title);
	}
	@Override
	public void onSelectedDeviceChanged(SelfBalancingCar car) {
		// A replaced car is sent back to its home page, so only the current car stays on the
		// battery page; passing the same car again leaves it as is.
		if (this.car != null && this.car != car)
			this.car.showHomePage();
		this.car = car;
		refreshBattery();
		if (this.car != null)
			this.car.showBatteryInformationPage();
	}

	@Override
	public void onDeviceUpdated(SelfBalancingCar car, int eventType, Object arg) {
		// Events from any car other than the current one are ignored.
		if (car != this.car)
			return;
		switch (eventType) {
			// The Integer argument goes straight into getBatteryText, so -1 shows the unknown
			// text.
			case 10206:
				// 事件参数为电量数值
				int b = ((Integer) arg).intValue();
				showBatteryText(getBatteryText(b));
				break;
			case 10000:
				refreshBattery();
				break;
			case 10227:
				boolean visible = ((Boolean) arg).booleanValue();
				// The dialog opens only when visible and the model prefix is a substring of "S,A"
				// (for example "S" or "A") or is empty; a prefix such as "B" gets only the unknown
				// text.
				if ((visible) && (("S,A".contains(this.car.getModelPrefix())) || (TextUtils.isEmpty(this.car.getModelPrefix())))) {
					showLoadingDialog(R.string.error_wakeup_device_first);
				}

				if (visible)
					showUnknownBattery();
				else
					dismissDialog();
				break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_device_batter);
		// The manager comes from ActivityDeviceMain's static field, so that activity must have set
		// it before this page's onStart registers with it.
		deviceHelper = ActivityDeviceMain.deviceManager;
		// initViews must run first, because initListeners and loadIntentData use backButton and
		// titleView.
		initViews();
		initListeners();
		loadIntentData();
	}

	@Override
	public void onScanningChanged(boolean active) {
	}

	@Override
	public void onStart() {
		super.onStart();

		// This is paired with unregisterListener in onStop, so events arrive only while the page is
		// started.
		deviceHelper.registerListener(this);

		car = deviceHelper.getSelectedDevice();

		refreshBattery();

		if (car != null)
			car.showBatteryInformationPage();
	}

	@Override
	public void onStop() {
		super.onStop();
		deviceHelper.unregisterListener(this);
		
		// This mirrors showBatteryInformationPage in onStart.
		if (car != null)
			car.showHomePage();
	}
	/**
	 * 返回按钮点击
	 */
	public class BackClickListener implements View.OnClickListener {

		public BackClickListener() {
		}

		@Override
		public void onClick(View view) {
			final int id = view.getId();
			if (id == R.id.action_bar_button_back) {
				finish();
			}
		}
	}
}
