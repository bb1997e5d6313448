/*
 * Drives a firmware update of the selected car from a non-cancelable progress dialog. onCreate
 * registers the dialog as a DeviceManager listener and records the selected device; onStart then,
 * once, either asks the car to run its own update by firmware name or, for boards whose software
 * revision starts with "Bralevan-T404-AP", connects a WltUpdater and loads a bundled image.
 * Progress arrives either as DeviceManager events handled directly or as WltUpdater callbacks
 * relayed through the handler, and both paths end by showing an OkDialog and calling dismiss,
 * which unregisters the listener.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.wlt.WltUpdateResult;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.wlt.WltUpdater;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;

import app.device.control.DeviceManager;
import app.util.FirmwareHelper;
import app.util.Logger;
import ota.UpdateConfig;

import java.io.IOException;
import java.io.InputStream;

public class FirmwareUpdateDialog extends Dialog implements DeviceManager.DeviceStateListener, WltUpdater.WltUpdaterListener {
    public final static String TAG = "DialogFirmwareUpdate";
    /**
     * Message "what" codes used to pass WltUpdater progress, result and status callbacks to the
     * handler.
     */
    public final static int MSG_PROGRESS = 11;
    public final static int MSG_RESULT = 12;
    public final static int MSG_STATE = 13;

    public Context context;

    public TextView titleText;
    public ProgressBar progressBar;
    public TextView percentText;
    public Button cancelButton;
    /**
     * Bundled image bytes filled by readAssetFile; stays null if the asset could not be read.
     */
    public byte[] firmwareData;
    public WltUpdater wltUpdater;
    public DeviceManager bleUpdater;
    public com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar device;
    /**
     * Set on the first onStart so the update starts only the first time the dialog becomes
     * visible.
     */
    public boolean started;
    // Moves the updater callbacks onto the main thread
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // progress is an integer percent from onProgress; reaching exactly 100 shows the
            // success dialog and closes this one.
            if (msg.what == MSG_PROGRESS) {
                int progress = (Integer) msg.obj;
                getProgressBar(FirmwareUpdateDialog.this).setProgress(progress);
                getPercentText(FirmwareUpdateDialog.this).setText(progress + "%");
                if (progress == 100) {
                    finishUpdate(FirmwareUpdateDialog.this);
                    dismiss();
                }

            } else if (msg.what == MSG_RESULT) {
                WltUpdateResult result = (WltUpdateResult) msg.obj;
                // Only failures are handled here: the updater's message is shown, the dialog
                // closes and the updater is stopped. A successful result leaves completion to the
                // 100% progress message.
                if (!result.isSuccess()) {
                    WltUpdateResult success = WltUpdateResult.SUCCESS;
                    new OkDialog(context, context.getString(R.string.label_firmware_update), result.getMessage());
                    dismiss();
                    getWltUpdater(FirmwareUpdateDialog.this).stop(true);
                }
            } else if (msg.what == MSG_STATE) {
                int newState = (int) msg.obj;
                // Status 2 starts the transfer: an UpdateConfig is filled with the loaded image,
                // the updater's write and notify characteristics and a packet size of 16, then
                // handed back to the same updater. firmwareData must already be loaded when this
                // status arrives.
                if (newState == 2) {
                    UpdateConfig data = new UpdateConfig();
                    data.setFirmwareData(getFirmwareData(FirmwareUpdateDialog.this));
                    data.setWriteCharacteristic(getWltUpdater(FirmwareUpdateDialog.this).getWriteCharacteristic());
                    data.setNotifyCharacteristic(getWltUpdater(FirmwareUpdateDialog.this).getNotifyCharacteristic());
                    data.setPacketSize(16);
                    getWltUpdater(FirmwareUpdateDialog.this).startUpdate(data);
                }
            }
        }
    };
    /**
     * These static accessors let the anonymous handler reach the dialog's fields and success
     * dialog through an explicit instance.
     */
    public static ProgressBar getProgressBar(FirmwareUpdateDialog firmwareUpdateDialog) {
        return firmwareUpdateDialog.progressBar;
    }

    public static TextView getPercentText(FirmwareUpdateDialog firmwareUpdateDialog) {
        return firmwareUpdateDialog.percentText;
    }

    public static void finishUpdate(FirmwareUpdateDialog firmwareUpdateDialog) {

        firmwareUpdateDialog.showSuccess();
    }

    public static byte[] getFirmwareData(FirmwareUpdateDialog firmwareUpdateDialog) {
        return firmwareUpdateDialog.firmwareData;
    }

    public static WltUpdater getWltUpdater(FirmwareUpdateDialog firmwareUpdateDialog) {
        return firmwareUpdateDialog.wltUpdater;
    }

    /**
     * Asks the car to stop its own update; does nothing when no device was selected.
     */
    public void notifyCancel() {
        if (device != null) {
            device.cancelFirmwareUpdate();
        }
    }

    public FirmwareUpdateDialog(Context context) {
        super(context);
        // The dialog cannot be closed by back or outside touches; the cancel button is the only
        // user exit.
        setCancelable(false);

        this.context = context;
        show();
    }

    private void setupListeners() {
        FirmwareCancelClickListener cancelClickListener = new FirmwareCancelClickListener();
        cancelButton.setOnClickListener(cancelClickListener);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.dialog_title_text);
        titleText.setText(R.string.label_firmware_update);
        progressBar = (ProgressBar) findViewById(R.id.firmware_update_progress_bar);
        percentText = (TextView) findViewById(R.id.firmware_update_text);
        cancelButton = (Button) findViewById(R.id.dialog_button_one);
        cancelButton.setText(R.string.cancel);
    }

    private void showConnectError() {
        new OkDialog(context, context.getString(R.string.label_firmware_update),
                context.getString(R.string.desc_no_connected_device));
    }

    private void showSuccess() {
        new OkDialog(context, context.getString(R.string.label_firmware_update),
                context.getString(R.string.desc_firmware_update_success));

    }

    /**
     * Boxes the percent into a message so the view updates run on the handler's thread instead of
     * the updater's calling thread.
     */
    @Override
    public void onProgress(int progress) {
        handler.obtainMessage(MSG_PROGRESS, progress).sendToTarget();
    }

    @Override
    public void onResult(WltUpdater wltUpdater, WltUpdateResult result) {
        // The result message is logged before being queued for the handler.
        Logger.logMessage(TAG, result.getMessage());
        handler.obtainMessage(MSG_RESULT, result).sendToTarget();
    }

    @Override
    public void onStatus(WltUpdater wltUpdater, int newState) {
        handler.obtainMessage(MSG_STATE, newState).sendToTarget();
    }

    @Override
    public void onScanningChanged(boolean connected) {
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // bleUpdater is assigned in onCreate, which the constructor's show() runs, so it is set
        // whenever dismiss can be reached.
        bleUpdater.unregisterListener(this);
    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar device) {
        // Compared by reference: any other instance, including null, counts as a change and aborts
        // with the no-connection dialog.
        if (this.device != device) {//connected device changed to another device.
            showConnectError();
            dismiss();
        }
    }

    @Override
    public void onDeviceUpdated(SelfBalancingCar device, int event, Object args) {
        // Events for any car other than the one recorded in onCreate are ignored.
        if (device != this.device) {
            return;
        }
        switch (event) {
            // update progress as a fraction
            case 10005:
                // args must be a Float here. For example 0.425 sets the bar to 42, since the cast
                // truncates, and passes 42.5 to the format string; any comma in the result becomes
                // a dot, so a locale decimal comma still reads as a dot.
                float p = (float) args;
                progressBar.setProgress((int) (p * 100));
                percentText.setText(context.getString(R.string.firmware_update_percent_text, p * 100).replace(',', '.'));
                // Exactly 1.0 ends the update: success dialog, close, then notifyCancel on the
                // device.
                if (p == 1) {
                    showSuccess();
                    dismiss();
                    notifyCancel();
                }
                break;
            // connection state
            case 10000:
                // Any connection state other than 3 aborts with the no-connection dialog and
                // cancels the car's update.
                if ((int) args != 3) {
                    showConnectError();
                    dismiss();
                    notifyCancel();
                }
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
        // Uses the static DeviceManager held by ActivityDeviceMain, which must exist before this
        // dialog is created.
        this.bleUpdater = ActivityDeviceMain.deviceManager;
        this.bleUpdater.registerListener(this);

        // Recorded once; all later events are matched against this instance.
        this.device = bleUpdater.getSelectedDevice();
    }

    /**
     * Reads the whole asset using inputStream.available() as the length and one read call. Returns
     * true and replaces firmwareData only when no IOException occurs; otherwise prints the
     * exception, returns false and leaves firmwareData unchanged.
     */
    public final boolean readAssetFile(String assetName) {

        boolean result = false;
        try {
            InputStream inputStream = context.getAssets().open(assetName);
            int len = inputStream.available();

            byte[] temp = new byte[len];
            inputStream.read(temp, 0, len);
            inputStream.close();
            firmwareData = temp;
            result = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!started) {
            started = true;
            // onStart runs after onCreate, so device has already been fetched; state 3 is the only
            // one that proceeds, matching the connection check in onDeviceUpdated.
            if (device == null || device.getStateId() != 3) {
                showConnectError();
                dismiss();
            } else {
                // Names are compared exactly; TextUtils.equals returns false when only one side is
                // null.
                boolean isC403 = TextUtils.equals(device.getName(), SelfBalancingCar.MODEL_C403);
                boolean isC404 = TextUtils.equals(device.getName(), SelfBalancingCar.MODEL_C404);
                boolean isSR00 = TextUtils.equals(device.getName(), "Bralevan(SR00.0)");
                // Each of these three models is given a fixed firmware name prefix that the car's
                // own update routine uses.
                if (isC403) {
                    device.startFirmwareUpdate("C403-0.0.1.1-");
                } else if (isC404) {
                    device.startFirmwareUpdate("C404-1.0.1.1-");
                } else if (isSR00) {
                    device.startFirmwareUpdate("SR00-1.0.0.9-");
                } else {
                    // T404 boards are updated through the WLT updater with a bundled image
                    if(device.getSoftwareRevision().startsWith("Bralevan-T404-AP")){
                        // The listener is set before connect so the status callbacks from this
                        // connection reach the dialog and, through the handler, start the
                        // transfer.
                        this.wltUpdater = new WltUpdater(context);
                        this.wltUpdater.setListener(this);
                        this.wltUpdater.connect(this.device.getDevice());
                        loadFirmware("131H3TSyaoganWLT20240622.bin");
                    }
                    else {
                        // Any other revision is mapped by FirmwareHelper to a firmware file name.
                        device.startFirmwareUpdate(FirmwareHelper.getNewFirmwareFileName(device.getSoftwareRevision()));
                    }
                }
            }
        }
    }

    /**
     * Fills firmwareData from the named asset through readAssetFile.
     */
    private void loadFirmware(String assetName) {
        if (readAssetFile(assetName)) {
            byte[] version_format = new byte[4];
            System.arraycopy(firmwareData, 2, version_format, 0, 4);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Closes the dialog first, then cancels whichever path is active: the WLT updater if one was
     * created, otherwise the car's own update.
     */
    public class FirmwareCancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int i = view.getId();

            if (i == R.id.dialog_button_one) {
                dismiss();
                if (getWltUpdater(FirmwareUpdateDialog.this) != null) {
                    getWltUpdater(FirmwareUpdateDialog.this).stop(true);
                } else {
                    notifyCancel();
                }

            }
        }
    }

}
