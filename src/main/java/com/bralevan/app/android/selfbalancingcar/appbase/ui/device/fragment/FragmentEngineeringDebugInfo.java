/*
 * Shows a debug screen of live sensor readings from the selected self-balancing car and, for some
 * models, lets the user toggle infrared or a flex function from the action bar option. onCreate
 * takes the DeviceManager from ActivityDeviceMain, reads the selected car and builds the views.
 * onStart registers this screen as a listener, asks the car to show its engineering page and
 * paints every value, and onStop undoes both. While registered, onDeviceUpdated receives
 * single-field events for the current car and routes each to a setter that writes one TextView.
 * The car field is shared by all callbacks and replaced whenever the selection changes.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.device.control.DeviceManager;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;

public class FragmentEngineeringDebugInfo extends BaseActivtiy implements DeviceManager.DeviceStateListener {

    public static final String TAG = "FragmentEngineeringDebugInfo";
    /**
     * Currently selected car, or null when none is selected. It is assigned in onCreate, onStart
     * and onSelectedDeviceChanged, and onDeviceUpdated compares it by reference.
     */
    public SelfBalancingCar car;
    public View backButton;
    public TextView titleView;
    /**
     * Shared manager taken from ActivityDeviceMain; onCreate, onStart and onStop call it with no
     * null check, so it must already be set when this screen is created.
     */
    public DeviceManager deviceManager;
    /**
     * Action bar option view; initViews gives it a label and click handler only in the two model
     * branches there, and otherwise sets neither.
     */
    public TextView optionView;

    /**
     * Closes the screen only when the clicked view has the back button id; clicks from any other
     * view id are ignored.
     */
    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            final int viewId = view.getId();

            if (viewId == R.id.action_bar_button_back) {
                finish();
            }
        }

    }

    /**
     * Paints all fields only when the car's state id is 3; a null car or any other state id goes
     * to showEmpty, which changes no view, so earlier readings stay on screen.
     */
    private void refreshValues() {
        if (car == null) {
            showEmpty();
            return;
        }
        switch (car.getStateId()) {
            case 3:
                showValues();
                break;
            default:
                showEmpty();
                break;
        }
    }

    private void showEmpty() {
    }

    /**
     * Reads every field once from the car. Later changes arrive one field at a time through
     * onDeviceUpdated.
     */
    private void showValues() {
        setHandRingBattery(car.getHandRingBattery());
        setWaveDistance(car.getWaveDistance());
        setUwbFactory(car.getUwbFactoryType());
        setUwbAngle(car.getUwbAngle());
        setUwbSignalDiff(car.getUwbSignalDiff());
        setUwbDistance(car.getUwbDistance());
        setInfraredState(car.isInfraRedStatus());
        setInfraredLeft(car.isInfraRedLeftDetected());
        setInfraredRight(car.isInfraRedRightDetected());
        setDeviceForward(car.getForward());
        setDeviceLeftward(car.getLeftward());
        setTurnOffset(car.getTurnOffset());
    }

    @Override
    public void initData() {
        BackClickListener listener = new BackClickListener();
        backButton.setOnClickListener(listener);
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.action_bar_button_back);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setText(R.string.title_engineering_debug_info);
        optionView = (TextView)findViewById(R.id.action_bar_option);

        // The option is chosen once, from the car known at onCreate, and a later car change does
        // not rerun this. SR5, SR3 and SR6 get the infrared toggle; any other car gets the flex
        // toggle only when SelfBalancingCar.flexSupported is set; a null car gets neither.
        if (car != null && (TextUtils.equals("SR5", car.getModelName()) || TextUtils.equals("SR3", car.getModelName())|| TextUtils.equals("SR6", car.getModelName()))) {
            optionView.setText(R.string.btn_infrared_switch);
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // car is read again at click time because the selection may have changed or
                    // been cleared since this listener was attached.
                    if (car == null) {
                        return;
                    }
                    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(FragmentEngineeringDebugInfo.this);
                    // The title names the action the OK button will take: when infrared is on, the
                    // dialog offers to close it.
                    if (car.isInfraRedStatus()) {
                        dlgBuilder.setTitle(R.string.msg_close_infrared);
                    } else {
                        dlgBuilder.setTitle(R.string.msg_open_infrared);
                    }
                    dlgBuilder.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the opposite of the infrared state as read when OK is pressed,
                            // not when the dialog opened.
                            car.setNotify(!car.isInfraRedStatus());
                        }
                    });
                    dlgBuilder.show();
                }
            });
        } else if (car != null && SelfBalancingCar.flexSupported) {
            optionView.setText(R.string.btn_flex_function_switch);
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (car == null) {
                        return;
                    }
                    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(FragmentEngineeringDebugInfo.this);
                    // As with infrared, the title offers to close the flex function when it is
                    // available and to open it otherwise.
                    if (car.isFlexAvailable()) {
                        dlgBuilder.setTitle(R.string.msg_close_flex_function);
                    } else {
                        dlgBuilder.setTitle(R.string.msg_open_flex_function);
                    }
                    dlgBuilder.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Requests the opposite of isFlexAvailable as read at the moment OK is
                            // pressed.
                            car.setFlexFunction(!car.isFlexAvailable());
                        }
                    });
                    dlgBuilder.show();
                }
            });
            // The flex branch hides every reading row, label and value alike; setVisible uses
            // INVISIBLE, so the rows keep their layout space.
            setVisible(R.id.key_wave_distance, false);
            setVisible(R.id.value_wave_distance, false);
            setVisible(R.id.key_uwb_handring_battery, false);
            setVisible(R.id.value_uwb_handring_battery, false);
            setVisible(R.id.key_device_forward, false);
            setVisible(R.id.value_device_forward, false);
            setVisible(R.id.key_device_leftward, false);
            setVisible(R.id.value_device_leftward, false);
            setVisible(R.id.key_device_turn_offset, false);
            setVisible(R.id.value_device_turn_offset, false);
            setVisible(R.id.key_uwb_factory, false);
            setVisible(R.id.value_uwb_factory, false);
            setVisible(R.id.key_uwb_angle, false);
            setVisible(R.id.value_uwb_angle, false);
            setVisible(R.id.key_uwb_signal_diff, false);
            setVisible(R.id.value_uwb_signal_diff, false);
            setVisible(R.id.key_uwb_distance, false);
            setVisible(R.id.value_uwb_distance, false);
            setVisible(R.id.key_infrared_state, false);
            setVisible(R.id.value_infrared_state, false);
            setVisible(R.id.key_infrared_left, false);
            setVisible(R.id.value_infrared_left, false);
            setVisible(R.id.key_infrared_right, false);
            setVisible(R.id.value_infrared_right, false);
        }
    }

    @Override
    public void loadIntentData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_engineering_debug_info);

        // The selection is read here, before initViews, so initViews can pick the option by model
        // name.
        deviceManager = ActivityDeviceMain.deviceManager;
        car = deviceManager.getSelectedDevice();

        initViews();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        deviceManager.registerListener(this);
        // Read again because the selection may have changed while stopped, when this listener was
        // unregistered and got no onSelectedDeviceChanged call.
        car = deviceManager.getSelectedDevice();
        if(car != null) {
            // Paired with showHomePage in onStop.
            car.showEngineeringDebugInformationPage();
        }
        refreshValues();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After unregistering, no more updates reach this screen, and the car is sent back to its
        // home page.
        deviceManager.unregisterListener(this);
        if(car != null) {
            car.showHomePage();
        }
    }

    @Override
    public void onScanningChanged(boolean available) {

    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar car) {
        // Store the new car before refreshing, so refreshValues and the identity check in
        // onDeviceUpdated both use it.
        if (this.car != null && this.car != car) {
            // Only an outgoing car that differs from the new one is sent home; reselecting the
            // same car skips this.
            this.car.showHomePage();
        }
        this.car = car;
        refreshValues();
        if(car != null) {
            car.showEngineeringDebugInformationPage();
        }
    }

    @Override
    public void onDeviceUpdated(SelfBalancingCar car, int eventId, Object eventValue) {
        // Events from any car other than the current one are dropped; the check is by reference.
        if(car != this.car) {
            return;
        }
        switch(eventId) {
            // Event 10000 repaints everything through refreshValues; each other id updates one
            // field. eventValue must have the boxed type cast in its case, and the cast runs
            // before the setter's try, so a value of another type throws here.
            case 10000:
                refreshValues();
                break;
            case 10250:
                setUwbAngle((Short) eventValue);
                break;
            case 10251:
                setUwbSignalDiff((Short) eventValue);
                break;
            case 10246:
                setWaveDistance((Float) eventValue);
                break;
            case 10247:
                setDeviceForward((Short) eventValue);
                break;
            case 10248:
                setDeviceLeftward((Short) eventValue);
                break;
            case 10249:
                setTurnOffset((Short) eventValue);
                break;
            case 10252:
                setUwbDistance((Float) eventValue);
                break;
            case 10256:
                setUwbFactory((SelfBalancingCar.UwbFactoryType)eventValue);
                break;
            case 10245:
                setHandRingBattery((Short)eventValue);
                break;
            case 10253:
                setInfraredState((Boolean)eventValue);
                break;
            case 10254:
                setInfraredLeft((Boolean)eventValue);
                break;
            case 10255:
                setInfraredRight((Boolean)eventValue);
                break;
            case 10242:
                // This case ignores eventValue and reads flex availability from the car itself.
                if(car.isFlexAvailable()) {
                    optionView.setText(R.string.msg_close_flex_function);
                }else {
                    optionView.setText(R.string.msg_open_flex_function);
                }
                break;
        }
    }

    public final void setHandRingBattery(short handRingBattery) {
        // Each setter catches any Exception from setText, for example when the view is missing,
        // and only prints the stack trace, leaving the view unchanged.
        try {
            // A reading of 80 shows as 80%.
            setText(R.id.value_uwb_handring_battery, (int) handRingBattery + "%");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The float uses Java's default text form, so 1.5 shows as 1.5m and 2 as 2.0m.
     */
    private void setWaveDistance(float waveDistance) {
        try {
            setText(R.id.value_wave_distance, waveDistance + "m");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUwbDistance(float uwbDistanceValue) {
        try {
            setText(R.id.value_uwb_distance, String.valueOf(uwbDistanceValue) + "m");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setUwbSignalDiff(short uwbSignalDiff) {
        try {
            setText(R.id.value_uwb_signal_diff, String.valueOf(uwbSignalDiff));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A value of -15 shows as -15°.
     */
    public final void setUwbAngle(short uwbAngleValue) {
        try {
            setText(R.id.value_uwb_angle, String.valueOf(uwbAngleValue) + "°");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws NullPointerException when the id is absent from the layout and ClassCastException
     * when the view isn't a TextView; every setter here catches both.
     */
    private void setText(int id, String text) {
        TextView tv = (TextView) findViewById(id);
        tv.setText(text);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so space is kept. Unlike the setters, its callers do
     * not catch a missing view.
     */
    private void setVisible(int id, boolean visiable) {
        TextView tv = (TextView) findViewById(id);
        tv.setVisibility(visiable? View.VISIBLE: View.INVISIBLE);
    }

    /**
     * Maps each listed factory type to one letter. Any other constant shows ---. A null
     * factoryType throws in the switch, is caught, and leaves the view unchanged.
     */
    public final void setUwbFactory(SelfBalancingCar.UwbFactoryType factoryType) {
        try {
            String factory;
            switch (factoryType) {
                case NONE:
                    factory = "N";
                    break;
                case YG:
                    factory = "Y";
                    break;
                case BKS:
                    factory = "B";
                    break;
                default:
                    factory = "---";
            }
            setText(R.id.value_uwb_factory, factory);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDeviceForward(short deviceForward) {
        try {
            setText(R.id.value_device_forward, String.valueOf(deviceForward));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean shows as 1 when true and 0 when false, as in the other infrared setters.
     */
    private void setInfraredRight(boolean infraredRight) {
        try {
            setText(R.id.value_infrared_right, infraredRight ? "1" : "0");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setInfraredLeft(boolean infraredLeft) {
        try {
            setText(R.id.value_infrared_left, infraredLeft ? "1" : "0");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setDeviceLeftward(short deviceLeftward) {
        try {
            setText(R.id.value_device_leftward, String.valueOf(deviceLeftward));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setTurnOffset(short turnOffset) {
        try {
            setText(R.id.value_device_turn_offset, String.valueOf(turnOffset));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setInfraredState(boolean infraredState) {
        try {
            setText(R.id.value_infrared_state, infraredState? "1" : "0");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
