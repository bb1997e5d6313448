/*
 * Lets the user pick a new speed or gear limit on a seek bar that spans minValue to maxValue, and
 * on confirm posts it as a FlagState on the default EventBus. The constructor stores the range and
 * calls show(), which runs onCreate to load a click sound, label the views for gear mode, speed
 * mode or the default gear labels, and attach listeners. Each seek bar move queues a message to
 * the handler, which updates targetValue, the shown value and its unit, and plays the sound.
 * Confirm posts only after a chain of checks on ActivityDeviceMain.deviceManager's selected
 * device, and dismissing the dialog releases the SoundPool.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;

import app.model.FlagState;
import app.util.Logger;
import app.util.ToastUtils;

public class SpeedLimitDialog extends Dialog implements DialogInterface.OnDismissListener {

    public static final String KEY_MAX_SPEED_LIMIT = "key_max_speed_limit";

    public static final String KEY_MIN_SPEED_LIMIT = "key_min_speed_limit";

    public static final String KEY_CURRENT_SPEED_LIMIT = "key_current_speed_limit";

    public static final String KEY_TYPE_LIMIT = "key_type_limit";

    public int minValue;

    public int maxValue;

    /**
     * The value confirm would send. It starts equal to currentValue and is rewritten by the
     * handler after each seek bar move.
     */
    public int targetValue;

    /**
     * The limit in force when the dialog opened; confirm compares against it and skips the post
     * when nothing changed.
     */
    public int currentValue;

    public static final String TAG = "DialogSpeedLimitSet";

    /**
     * True selects the gear labels, and the same flag is passed as the enabled state of the posted
     * FlagState.
     */
    public boolean gearMode = false;

    public Context context;

    public TextView speedOrGearLabel;

    public TextView speedOrGearRangeLabel;

    public TextView titleText;

    public SeekBar gearSeekBar;

    public TextView nowGearText;

    public TextView minMaxGearText;

    public TextView cancelButton;

    public TextView confirmButton;

    public TextView gearNowText;

    public TextView gearCountText;

    public SoundPool soundPool;

    /**
     * When this is 1 and gearMode is false, the dialog shows km/h speed labels; other values fall
     * back to the gear labels.
     */
    public int limitType;

    public static final int MSG_UPDATE = 100;

    /**
     * Created with no Looper argument, so messages are handled on the thread that built the
     * dialog.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The seek bar progress is an offset from minValue. Adding minValue turns it back
            // into the limit, e.g. progress 7 with min 5 gives 12.
            targetValue = gearSeekBar.getProgress() + minValue;
            nowGearText.setText(formatTwoDigits(targetValue));
            if (limitType == 1 && !gearMode) {
                gearNowText.setText("km/h");
            } else {
                if (targetValue == 1)
                    gearNowText.setText(R.string.gear);
                else
                    gearNowText.setText(R.string.gears);
            }
            // Plays sound ID 1 at full left and right volume, priority 0, with no loop and at
            // normal rate.
            soundPool.play(1, 1, 1, 0, 0, 1);
        }
    };

    /**
     * Pads single-digit values with a leading zero: 7 becomes "07", while 12 stays "12".
     */
    public final String formatTwoDigits(int value) {
        String tempStr = value + "";
        if (value < 10) {
            tempStr = "0" + value;
        }
        return tempStr;
    }


    /**
     * The float limits are truncated to int, so 12.9 becomes 12. The show() at the end runs
     * onCreate, which needs every field below already set.
     */
    public SpeedLimitDialog(Context context, float maxLimit, float minLimit, float currentLimit, int limitType, boolean isGearMode) {
        super(context);
        this.context = context;
        this.minValue = (int) minLimit;
        this.maxValue = (int) maxLimit;
        targetValue = currentValue = (int) currentLimit;
        this.limitType = limitType;
        gearMode = isGearMode;
        show();
    }

    public class GearSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
            // Holds the raw progress only until the queued message runs and the handler adds
            // minValue back.
            targetValue = gearSeekBar.getProgress();
            handler.sendEmptyMessage(MSG_UPDATE);
            Logger.logDebug("RatingBar onRatingChanged : ", (gearSeekBar.getProgress() + ", mNowGearVal = " + targetValue));

        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {

        }
    }

    public class SpeedLimitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Both buttons get a listener of this type, and the branch is chosen by view id.
            if (id == R.id.cancle_btn) {
                dismiss();
            } else if (id == R.id.confirm_btn) {
                // A missing manager or device, a state id other than 3, or standby shows a
                // connect-first toast and closes the dialog without posting.
                if (ActivityDeviceMain.deviceManager == null || ActivityDeviceMain.deviceManager.getSelectedDevice() == null
                        || ActivityDeviceMain.deviceManager.getSelectedDevice().getStateId() != 3
                        || ActivityDeviceMain.deviceManager.getSelectedDevice().isStandby()) {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.error_connect_device_first);
                    dismiss();
                } else {
                    // Setting is refused while the device reports a speed above 0.5.
                    if (ActivityDeviceMain.deviceManager.getSelectedDevice().getSpeed() > 0.5) {
                        ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.not_allow_to_set_when_driving);
                        dismiss();
                        return;
                    }
                    // For this model name the value is posted at once with enabled false, skipping
                    // the work-mode, no-change and minimum checks below.
                    if (TextUtils.equals(ActivityDeviceMain.deviceManager.getSelectedDevice().getModelName(), "S8S")) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new FlagState(targetValue).setEnabled(false));
                        SpeedLimitDialog.this.dismiss();
                        return;
                    }

                    // Outside power-assisted work mode, the limit can be set only when the model
                    // settings report it always settable. Two model names get their own error
                    // text.
                    if (ActivityDeviceMain.deviceManager.getSelectedDevice().getWorkMode() != SelfBalancingCar.WorkMode.POWER_ASSISTED
                            && !ActivityDeviceMain.deviceManager.getSelectedDevice().getCarModelSettings().isAlwaysSettable()) {
                        if (TextUtils.equals(ActivityDeviceMain.deviceManager.getSelectedDevice().getModelName(), "A6") ||
                                TextUtils.equals(ActivityDeviceMain.deviceManager.getSelectedDevice().getModelName(), "A6P")) {
                            ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.error_speed_limit_set_condition_fail_1);
                            dismiss();
                        } else {
                            ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.error_speed_limit_set_condition_fail);
                            dismiss();
                        }
                    } else {
                        if (targetValue == currentValue) {
                            Logger.logDebug(TAG, "nothing changed");
                            SpeedLimitDialog.this.dismiss();
                        } else if (targetValue < minValue) {
                            Logger.logDebug(TAG, " : mTargetFragment == null || mNowGearVal < mMinSpeedLimit;" + "mNowGearVal:" + targetValue + ";mMinSpeedLimit:" + minValue);
                            SpeedLimitDialog.this.dismiss();
                        } else {
                            //用事件分发器抛event
                            org.greenrobot.eventbus.EventBus.getDefault().post(new FlagState(targetValue).setEnabled(gearMode));
                            Logger.logDebug(TAG, "DialogSpeedLimitSet  mNowGearVal = " + targetValue + "DialogSpeedLimitSet  mSetPowerGear = " + gearMode);
                            SpeedLimitDialog.this.dismiss();
                        }
                    }
                }
            }
        }
    }

    public final void bindListeners() {
        gearSeekBar.setOnSeekBarChangeListener(new GearSeekListener());
        cancelButton.setOnClickListener(new SpeedLimitClickListener());
        confirmButton.setOnClickListener(new SpeedLimitClickListener());
        setOnDismissListener(this);
    }

    public final void bindViews() {
        speedOrGearLabel = (TextView) findViewById(R.id.speedOrGearLabel);
        speedOrGearRangeLabel = (TextView) findViewById(R.id.speedOrGearRangeLabel);
        titleText = (TextView) findViewById(R.id.dialog_title);
        gearSeekBar = (SeekBar) findViewById(R.id.sensor_sensitivity);
        nowGearText = (TextView) findViewById(R.id.now_gear);
        minMaxGearText = (TextView) findViewById(R.id.min_max_gear);
        cancelButton = (TextView) findViewById(R.id.cancle_btn);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        gearNowText = (TextView) findViewById(R.id.gear_now_textView);
        gearCountText = (TextView) findViewById(R.id.gear_count_textview);


        // gearMode takes precedence over limitType; only limitType 1 without gearMode gets the
        // km/h speed labels.
        if (gearMode) {
            titleText.setText(R.string.label_device_speed_limit_set_2);
            speedOrGearLabel.setText(R.string.current_max_gear);
            speedOrGearRangeLabel.setText(R.string.gear_limit_range);
            // Uses the singular unit label for exactly one gear and the plural otherwise.
            if (currentValue == 1) {
                gearNowText.setText(R.string.gear);
            } else {
                gearNowText.setText(R.string.gears);
            }
            gearCountText.setText(R.string.gears);
        } else if (limitType == 1) {
            titleText.setText(R.string.label_device_speed_limit_set);
            gearNowText.setText("km/h");
            gearCountText.setText("km/h");
            speedOrGearLabel.setText(R.string.current_max_speed);
            speedOrGearRangeLabel.setText(R.string.speed_limit_range);
        } else {
            titleText.setText(R.string.label_device_speed_limit_set_dialog_title);
            speedOrGearLabel.setText(R.string.current_max_gear);
            speedOrGearRangeLabel.setText(R.string.gear_limit_range);
            if (currentValue == 1) {
                gearNowText.setText(R.string.gear);
            } else {
                gearNowText.setText(R.string.gears);
            }
            gearCountText.setText(R.string.gears);

        }
        nowGearText.setText(formatTwoDigits(currentValue));

        minMaxGearText.setText("" + minValue + "-" + maxValue);

        // The bar counts from zero, so its range and position are shifted by minValue. With min 5,
        // max 20 and current 12, max becomes 15 and progress 7, and the handler adds 5 back to
        // give 12.
        gearSeekBar.setMax(maxValue - minValue);
        gearSeekBar.setProgress(currentValue - minValue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_set_gear);

        // Allows up to 10 simultaneous streams on the system audio stream; the click sound loads
        // asynchronously with priority 1.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(getContext(), R.raw.dada, 1);

        // bindViews must run first because bindListeners uses the fields it fills. Because the
        // listener is attached afterwards, the initial setProgress neither triggers the handler
        // nor plays the sound.
        bindViews();
        bindListeners();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs on each dismiss, whether it comes from confirm, cancel or a device check, because
        // bindListeners registers this dialog as its own dismiss listener.
        if (null != soundPool) {
            soundPool.release();
        }

    }
}
