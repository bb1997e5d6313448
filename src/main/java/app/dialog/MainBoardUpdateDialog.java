/*
 * Runs a mainboard firmware update on the selected car and shows its percent progress in a
 * non-cancelable dialog. Like the firmware dialog, onCreate registers with the DeviceManager held
 * by ActivityDeviceMain and records the selected device, and onStart starts the update only once.
 * Every way out, whether the cancel button, a lost connection, a device change or the finish
 * event, goes through dismiss, which does the cleanup.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;

import app.device.control.DeviceManager;
import app.util.VersionUtils;

public class MainBoardUpdateDialog extends Dialog implements DeviceManager.DeviceStateListener {
    public final static String TAG="DialogFirmwareUpdate";

    public Context context;
    /**
     * Name passed to the car; the literal "unknown" makes onStart derive the name from the
     * device's version. It must not be null, since onStart calls equals on it.
     */
    public String firmwareVersion;

    public TextView titleText;
    public ProgressBar progressBar;
    public TextView percentText;
    public Button cancelButton;

    public DeviceManager bleUpdater;

    public SelfBalancingCar device;

    /**
     * Set on the first onStart so showing the dialog again does not restart the update.
     */
    public boolean started;


    /**
     * Does nothing when no device was recorded.
     */
    public void cancelUpdate(){
        if(device!=null){
            device.cancelMainboardFirmwareUpdate();
        }
    }
    public MainBoardUpdateDialog(Context context, String firmwareVersion) {
        super(context);
        setCancelable(false);

        this.context = context;
        this.firmwareVersion=firmwareVersion;
        show();
    }

    private void setupListeners() {
        MainBoardCancelClickListener cancelClickListener = new MainBoardCancelClickListener();
        cancelButton.setOnClickListener(cancelClickListener);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.dialog_title_text);
        titleText.setText(R.string.label_main_board_update);
        progressBar = (ProgressBar) findViewById(R.id.firmware_update_progress_bar);
        percentText = (TextView) findViewById(R.id.firmware_update_text);
        cancelButton = (Button) findViewById(R.id.dialog_button_one);
        cancelButton.setText(R.string.cancel);
    }
    private void showConnectError() {
        new OkDialog(context, context.getString(R.string.label_firmware_update),
                context.getString(R.string.desc_no_connected_device));
    }

    @Override
    public void onScanningChanged(boolean connected){
    }

    /**
     * After closing, resets the update state, cancels the mainboard update
     * and unregisters. This runs on every close, the finish event included.
     */
    @Override
    public void dismiss(){
        super.dismiss();
        // Wrapped so an exception from any cleanup step is printed instead of thrown from dismiss;
        // a failure skips the steps after it.
        try {
            if(device!=null){
                device.resetUpdateState();
            }
            cancelUpdate();
            bleUpdater.unregisterListener(this);
        }
        catch (Exception exception){
            exception.printStackTrace();
        }
    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar device){
        if(this.device!=device){//connected device changed to another device.
            showConnectError();
            dismiss();
        }
    }

    @Override
    public void onDeviceUpdated(SelfBalancingCar device,int event, Object args){
        // Events for other cars are ignored.
        if(device!=this.device){
            return;
        }
        switch (event){
            // update progress in percent
            case 10260:
                // args must be an Integer percent here; for example 57 sets the bar to 57 and the
                // text to "57%".
                int p=(int)args;
                progressBar.setProgress(p);
                percentText.setText(args+"%");
                break;
            // connection state
            case 10000:
                // Any connection state other than 3 shows the no-connection dialog and closes.
                if((int)args!= 3){
                    showConnectError();
                    dismiss();
                }
                break;
            // update finished
            case 10261:
                dismiss();
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_firmware_update);
        initViews();
        setupListeners();
        this.bleUpdater= ActivityDeviceMain.deviceManager;
        this.bleUpdater.registerListener(this);

        this.device=bleUpdater.getSelectedDevice();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!started) {
            started=true;
            // State 3 is the only one that lets the update start, the same value onDeviceUpdated
            // treats as connected.
            if (device == null || device.getStateId() != 3) {
                showConnectError();
                dismiss();
            } else {
                // For "unknown", VersionUtils maps the car's version name to a mainboard firmware
                // name; otherwise the given name is used as is.
                if(firmwareVersion.equals("unknown")) {
                    device.startMainboardFirmwareUpdate(VersionUtils.getMainboardFirmwareName(device.getVersionName()));
                }
                else {
                    device.startMainboardFirmwareUpdate(firmwareVersion);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }
    public class MainBoardCancelClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            int i=view.getId();

            // Closing is enough to cancel, because dismiss resets and cancels the update itself.
            if(i==R.id.dialog_button_one){
                dismiss();
            }
        }
    }
}
