/*
 * Displays the selected car's running time, with a back button and a title taken from the
 * "titleName" extra. The shared DeviceManager from ActivityDeviceMain supplies the car. onStart
 * registers this listener, takes the selected car and asks it for its uptime page. onStop
 * unregisters and returns the car to its home page. In between, device events refresh the text or
 * show and clear an error dialog during a refresh.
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
import app.device.control.DeviceManager.DeviceStateListener;
import app.dialog.ErrorDialog;

/**
 * 设备运行时间显示Activity
 */
public class FragmentDeviceRunTime extends BaseActivtiy implements DeviceStateListener {
	public static final String TAG = "FragmentMainDeviceUptime";

	public DeviceManager connectionManager;
	public SelfBalancingCar car;

	public View backButton;
	public TextView titleView;

	public ErrorDialog progressDialog;
	public int lastErrorRes = -1;

	private void setTextById(int viewId, String text) {
		TextView textView = ( TextView ) findViewById(viewId);
		textView.setText(text);
	}

	private String formatUptime(long upTime) {
		String text = null;

		// -1 is the unknown marker; any other value, such as 42, is passed as the format argument
		// of value_device_uptime.
		if (upTime == -1) {
			text = getString(R.string.value_unknown);
		} else {
			text = getString(R.string.value_device_uptime, upTime);
		}

		return text;
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void refreshUptime() {
		// The car's uptime is read only when its state id is 3; a missing car or any other state
		// shows the unknown text.
		if (( car == null ) || ( car.getStateId() != 3 )) {
			showUnknownUptime();
		} else {
			showUptime();
		}
	}

	private void showUptime() {
		showUptimeText(formatUptime(car.getUpTime()));
	}

	private void showUnknownUptime() {
		showUptimeText(getString(R.string.value_unknown));
	}

	private void showUptimeText(String upTimeText) {
		setTextById(R.id.value_device_uptime, upTimeText);
	}

	/**
	 * Repeating the same resource does nothing until lastErrorRes is reset, so repeated refresh
	 * events do not stack dialogs; a different error replaces the current one.
	 */
	public final void showError(int errorRes){
		if (lastErrorRes != errorRes){
			lastErrorRes = errorRes;
			dismissProgress();
			progressDialog = new ErrorDialog(this, getString(errorRes));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_device_runtime);

		// This is read through the class, so ActivityDeviceMain must have set it before onStart
		// calls registerListener.
		connectionManager = ActivityDeviceMain.deviceManager;

		initViews();
		initData();
		loadIntentData();
	}

	@Override
	public void onStart() {
		super.onStart();

		connectionManager.registerListener(this);
		car = connectionManager.getSelectedDevice();

		refreshUptime();

		// Only state 3 gets the uptime page here, whereas onSelectedDeviceChanged requests it for
		// any non-null car.
		if ( car != null && car.getStateId() == 3){
			car.showUpTimeInformationPage();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		connectionManager.unregisterListener(this);

		if (null != car){
			// Called on stop for any non-null car, whatever its state. Back to the home page, as
			// the other info pages do (the uptime page again left the dashboard without its data).
			car.showHomePage();
		}
	}

	@Override
	public void loadIntentData() {
		Intent intent = getIntent();
		if (intent==null) {
			return;
		}
		String title = intent.getStringExtra("titleName");
		titleView.setText(title);
	}

	@Override
	public void initViews() {
		backButton = findViewById(R.id.action_bar_button_back);
		titleView = (TextView) findViewById(R.id.action_bar_title);
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(new BackClickListener());
	}

	@Override
	public void onSelectedDeviceChanged(SelfBalancingCar car) {
		// The previous car goes back to its home page only when a different car object replaces
		// it.
		if (null != this.car && this.car != car){
			this.car.showHomePage();
		}
		this.car = car;
		refreshUptime();

		//刷新
		if (null != this.car){
			this.car.showUpTimeInformationPage();
		}
	}

	@Override
	public void onDeviceUpdated(SelfBalancingCar car, int eventId, Object data) {
		// Identity check, so events from any other car object are ignored.
		if (car != this.car) {
			return;
		}

		switch (eventId) {
			case 10000:
				refreshUptime();
				break;
			case 10213: {
				// This event carries the uptime as a Long, which is shown directly without reading
				// it from the car.
				long upTime = ( Long ) data;
				showUptimeText(formatUptime(upTime));
				break;
			}
			case 10227: {
				boolean refreshing = (Boolean) data;
				// TextUtils.isEmpty covers a null or empty prefix; otherwise this is a substring
				// test, so a prefix of S or A matches.
				if(refreshing && (TextUtils.isEmpty(this.car.getModelPrefix()) || "S,A".contains(this.car.getModelPrefix()) ) ){
					showError(R.string.error_wakeup_device_first);
				}
				if (refreshing) {
					showUnknownUptime();
				} else {
					dismissProgress();
					// Reset so the same error can be shown again on the next refresh.
					lastErrorRes = -1;
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onScanningChanged(boolean isReady) {
	}


	public class BackClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.action_bar_button_back){
				finish();
			}
		}
	}
}
