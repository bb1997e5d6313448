/*
 * Lets the user switch the high beam, head light and handlebar light of the selected device, and
 * mirrors the states the device reports. A click sends a request only when the device has stateId
 * 3 and is not in standby; otherwise the click is undone and an error tip may appear. Results come
 * back through onDeviceUpdated, which sets each box from the reported state or flips it back on a
 * failure code. Each row's visibility comes from booleans in the "app.conf" preferences. Error
 * tips go through one ErrorDialog that suppresses repeats.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import com.umeng.analytics.MobclickAgent;

import app.device.control.DeviceManager;
import app.dialog.CancelDialog;
import app.dialog.ErrorDialog;
import app.dialog.OkCancelDialog;
import app.dialog.OkDialog;
import app.util.Logger;

public class FragmentMainDeviceSettingLightController extends BaseActivtiy implements DeviceManager.DeviceStateListener, View.OnClickListener {

	public static final String TAG = "FragmentMainDeviceSettingLightController";
	public DeviceManager deviceManager;
	public SelfBalancingCar selectedDevice;
	public View backButton;

	public CheckBox highBeamCheckButton;
	public CheckBox headLightCheckButton;
	public CheckBox handlebarBrakeLightCheckbox;

	/**
	 * Together with warningDialog and confirmDialog, this is closed and cleared by dismissDialogs
	 * when the device changes or leaves state 3.
	 */
	public CancelDialog pendingDialog;
	/**
	 * String id of the last tip shown, or -1 for none. showErrorTip ignores a request for the same
	 * id until this is reset to -1 on leaving standby.
	 */
	public int lastTipDialogShowedId = -1;

	public OkDialog warningDialog;

	public OkCancelDialog confirmDialog;

	public ErrorDialog tipDialog;

	@Override
	public void onScanningChanged(boolean enabled) {
	}

	private void showErrorTip(int stringId) {
		// For example, two clicks while disconnected open the "connect first" tip only once; the
		// second click just reverts its checkbox.
		if (lastTipDialogShowedId != stringId) {
			lastTipDialogShowedId = stringId;
			dismissTip();
			tipDialog = new ErrorDialog(this, getString(stringId));
		}
	}

	private void toggleCheckBox(int id) {
		// A checkbox has already flipped itself by the time its click listener runs, so flipping
		// it again restores its previous look. The same call undoes a box whose request failed.
		CompoundButton button = (CheckBox) findViewById(id);
		button.setChecked(!button.isChecked());
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(this);
		highBeamCheckButton.setOnClickListener(this);
		headLightCheckButton.setOnClickListener(this);
		handlebarBrakeLightCheckbox.setOnClickListener(this);

	}

	@Override
	public void initViews() {
		TextView titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText(getString(R.string.label_light_control));
		backButton = findViewById(R.id.action_bar_button_back);
		highBeamCheckButton = (CheckBox) findViewById(R.id.checkbox_high_beam);
		headLightCheckButton = (CheckBox) findViewById(R.id.checkbox_head_light);
		handlebarBrakeLightCheckbox = (CheckBox) findViewById(R.id.checkbox_handlebar_light);
	}

	@Override
	public void onSelectedDeviceChanged(SelfBalancingCar device) {
		selectedDevice = device;
		dismissDialogs();
		refreshState();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.checkbox_high_beam || id == R.id.checkbox_head_light || id == R.id.checkbox_handlebar_light) {
			if (selectedDevice != null && selectedDevice.getStateId() == 3) {
				if (selectedDevice.isStandby()) {
					// "S,A".contains is a substring test: prefixes "S", "A" and "S,A" match, while
					// "SA" and "B" do not. An empty or null prefix also shows the tip.
					if (TextUtils.isEmpty(selectedDevice.getModelPrefix()) || "S,A".contains(selectedDevice.getModelPrefix())) {
						showErrorTip(R.string.error_wakeup_device_first);
					}
					// The revert is followed by resetLights, so every box ends up unchecked while
					// the device is in standby.
					toggleCheckBox(v.getId());
					resetLights();
					return;
				}
				if (id == R.id.checkbox_high_beam) {
					// Each request sends the inverse of the state the device reports, not the
					// checkbox value. The high beam state is read from isHighBeamOn.
					selectedDevice.setHighBeam(!selectedDevice.isHighBeamOn());
				} else if (id == R.id.checkbox_head_light) {
					selectedDevice.setHeadLight(!selectedDevice.isHeadLightOn());
				} else if (id == R.id.checkbox_handlebar_light) {
					selectedDevice.setHandlebarLight(!selectedDevice.isHandlebarLightOn());
				}

			} else {
				// Shown when there is no device or its state is anything other than 3.
				showErrorTip(R.string.error_connect_device_first);
				toggleCheckBox(v.getId());
			}
		} else if (id == R.id.action_bar_button_back) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_device_light_controller);
		// ActivityDeviceMain.deviceManager must already exist, since onStart uses it without a
		// null check.
		deviceManager = ActivityDeviceMain.deviceManager;
		initViews();
		initData();
		// Applies the preference-driven visibility once at creation, before any device is known;
		// refreshState applies it again for a connected device.
		updateLightVisibility();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs an analytics event on every resume, including returns from other screens.
		MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "car_switch_light");
	}

	@Override
	public void onStart() {
		super.onStart();
		deviceManager.registerListener(this);
		// The device is read again on each start because selection changes are not delivered while
		// the listener is unregistered.
		selectedDevice = deviceManager.getSelectedDevice();
		refreshState();
	}

	private void refreshState() {
		// Any state other than 3 leaves all boxes unchecked rather than showing stale values.
		if (selectedDevice == null) {
			resetLights();
		} else {
			int stateId = selectedDevice.getStateId();
			// 3: 已连接
			if (stateId == 3) {
				updateLightVisibility();
				updateCheckedStates();
			} else {
				resetLights();
			}
		}
	}

	private void updateCheckedStates() {
		setHighBeamChecked(selectedDevice.isHighBeamOn());
		setHeadLightChecked(selectedDevice.isHeadLightOn());
		setHandlebarLightChecked(selectedDevice.isHandlebarLightOn());
	}

	private void updateLightVisibility() {
		updateHeadLightVisibility();
		updateHighBeamVisibility();
		updateHandlebarVisibility();
	}

	private void updateHandlebarVisibility() {
		SharedPreferences preferences = getSharedPreferences("app.conf", MODE_PRIVATE);
		// The defaults differ: the handlebar row shows when the key is absent, while the head
		// light and high beam rows stay hidden unless their keys are true.
		boolean visible = preferences.getBoolean("show_handlebar_light_widget", true);
		findViewById(R.id.layout_handlebar_light).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void updateHeadLightVisibility() {
		SharedPreferences preferences = getSharedPreferences("app.conf", MODE_PRIVATE);
		boolean visible = preferences.getBoolean("show_head_light", false);
		findViewById(R.id.layout_head_light).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void updateHighBeamVisibility() {
		SharedPreferences preferences = getSharedPreferences("app.conf", MODE_PRIVATE);
		boolean visible = preferences.getBoolean("show_high_beam_widget", false);
		findViewById(R.id.layout_high_beam).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void resetLights() {
		// Passing null makes each setter uncheck its box.
		setHighBeamChecked(null);
		setHeadLightChecked(null);
		setHandlebarLightChecked(null);
	}

	public final void setHandlebarLightChecked(Boolean checked) {
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_handlebar_light);
		// A null state is shown as unchecked, so unknown and off look the same.
		checkBox.setChecked(checked == null ? false : checked.booleanValue());
	}

	public final void setHeadLightChecked(Boolean checked) {
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_head_light);
		checkBox.setChecked(checked == null ? false : checked.booleanValue());
	}

	public final void setHighBeamChecked(Boolean checked) {
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_high_beam);
		checkBox.setChecked(checked == null ? false : checked.booleanValue());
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
		// Events for other devices are ignored, including ones that arrive after a selection
		// change.
		if (device != selectedDevice) {
			return;
		}
		switch (eventType) {
		// 10001: 设置失败的错误码
		case 10001:
			// The data is an Integer error code. Only the three listed codes show a tip and revert
			// their checkbox; all other codes are ignored.
			int error = ((Integer) data).intValue();
			switch (error) {
			case 20211:
				showErrorTip(R.string.error_high_beam_set_fail);
				toggleCheckBox(R.id.checkbox_high_beam);
				break;
			case 20205:
				showErrorTip(R.string.error_handlebar_light_set_fail);
				toggleCheckBox(R.id.checkbox_handlebar_light);
				break;
			case 20204:
				showErrorTip(R.string.error_head_light_set_fail);
				toggleCheckBox(R.id.checkbox_head_light);
				break;
			default:
				break;
			}
			break;
		// 10000: 状态变化
		case 10000:
			// Leaving state 3 closes open dialogs but does not change the checkboxes; they are
			// cleared on the next refreshState.
			int state = ((Integer) data).intValue();
			if (state != 3) {
				dismissDialogs();
			}
			break;
		// 10227: 待机状态变化
		case 10227:
			// Entering standby shows the tip under the same prefix rule as onClick and unchecks
			// all boxes. Leaving standby closes the tip and resets the repeat guard so the next
			// tip shows again.
			boolean inStandby = ((Boolean) data).booleanValue();
			if (inStandby && (TextUtils.isEmpty(selectedDevice.getModelPrefix()) || "S,A".contains(selectedDevice.getModelPrefix()))) {
				showErrorTip(R.string.error_wakeup_device_first);
			}
			if (inStandby) {
				resetLights();
				return;
			} else {
				dismissTip();
				lastTipDialogShowedId = -1;
			}
			break;
		case 10204: {
			// Each light-state event carries a Boolean that is written straight to its checkbox.
			Logger.logDebug(TAG, "HEAD_LIGHT_STATE" + data);
			Boolean isOn = (Boolean) data;
			isOn.booleanValue();
			setHeadLightChecked(isOn);
		}
			break;
		case 10205: {
			Logger.logDebug(TAG, "HANDLEBAR_LIGHT_STATE" + data);
			Boolean isOn = (Boolean) data;
			isOn.booleanValue();
			setHandlebarLightChecked(isOn);
		}
			break;
		case 10226: {
			Logger.logDebug(TAG, "HIGH_BEAM_STATE" + data);
			Boolean isOpen = (Boolean) data;
			isOpen.booleanValue();
			setHighBeamChecked(isOpen);
		}
			break;
		default:
			break;
		}
	}

	private void dismissTip() {
		// The field is nulled after dismissing, so calling this again does nothing.
		if (tipDialog != null) {
			tipDialog.dismiss();
			tipDialog = null;
		}
	}

	private void dismissDialogs() {
		// Each dialog is dismissed and nulled so a later call does not dismiss it twice.
		if (pendingDialog != null) {
			pendingDialog.dismiss();
			pendingDialog = null;
		}
		if (warningDialog != null) {
			warningDialog.dismiss();
			warningDialog = null;
		}
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}

}
