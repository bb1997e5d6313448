/*
 * Shows a non-cancelable progress dialog that, once started, runs a background thread to check for
 * a newer app version. The thread fetches a properties document from a primary URL, and tries a
 * fallback URL only when the primary fails. It compares that document's "version" entry with the
 * installed versionName, then writes the outcome into the shared result and resultData fields and
 * posts message 100 to the handler. The handler reads those fields and shows either an update
 * dialog or an OK message, then dismisses. onStart starts the thread; onStop and the cancel button
 * cancel it by setting a volatile flag and disconnecting any open connection, so the run ends as
 * CANCELLED.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import app.dialog.AppUpdateDialog;
import app.dialog.OkDialog;

import app.util.Logger;
import app.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class CheckForAppUpdateDialog extends Dialog {
    /**
     * Outcomes of one check; CANCELLED replaces any other outcome when the cancel flag is set by
     * the end of run.
     */
    private enum UpdateCheckResult {
        NO_AVAILABLE_NETWORK,
        FAIL_TO_GET_INFO_FROM_SERVER,
        NO_UPDATE,
        HAS_UPDATE,
        CANCELLED
    }

    private static final String TAG = "DialogCheckForAppUpdate";

    private Context context;
    private TextView titleText;
    private Button buttonOne;

    private UpdateCheckThread updateThread;
    /**
     * Written on the check thread and read in handleMessage only after message 100 arrives;
     * resultData is set only on the HAS_UPDATE path, to the download URL.
     */
    private UpdateCheckResult result;
    private Object resultData;
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so onResult2
     * runs there and not on the check thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 100 is sent by the check thread once a result is available
            if (msg.what == 100) {
                onResult2(result, resultData);
            }
        }
    };

    /**
     * Not cancelable, so only the cancel button or onStop ends the check early; calling show()
     * here means constructing the dialog displays it, which leads to onCreate and onStart and so
     * starts the check.
     */
    public CheckForAppUpdateDialog(Context context) {
        super(context);
        setCancelable(false);
        this.context = context;
        show();
    }

    /**
     * HAS_UPDATE and CANCELLED leave the message empty, but onResult2 never routes those two
     * outcomes here.
     */
    private void showResultMessage(UpdateCheckResult result) {
        String message = "";
        switch (result) {
            case HAS_UPDATE:
                break;
            case NO_UPDATE:
                message = context.getString(R.string.desc_no_app_update);
                break;
            case NO_AVAILABLE_NETWORK:
                message = context.getString(R.string.error_network_unavailable);
                break;
            case CANCELLED:
                break;
            case FAIL_TO_GET_INFO_FROM_SERVER:
                message = context.getString(R.string.error_fail_to_get_update_info_from_server);
                break;
        }
        new OkDialog(context, context.getString(R.string.label_check_for_app_update), message);
    }

    /**
     * Every branch falls through to dismiss, so the progress dialog closes whatever the outcome;
     * CANCELLED shows nothing else.
     */
    private void onResult2(UpdateCheckResult result, Object data) {
        Logger.logDebug(TAG, "onResult(" + result + ", " + data + ")");
        switch (result) {
            case HAS_UPDATE:
                showUpdateDialog((String) data);
                break;
            case NO_UPDATE:
                showResultMessage(result);
                break;
            case NO_AVAILABLE_NETWORK:
                showResultMessage(result);
                break;
            case CANCELLED:
                break;
            case FAIL_TO_GET_INFO_FROM_SERVER:
                showResultMessage(result);
                break;
        }
        dismiss();
    }

    private void showUpdateDialog(String url) {
        new AppUpdateDialog(context, url);
    }

    private class UpdateCheckThread extends Thread {
        private static final String KEY_FILE = "file";
        private static final String KEY_VERSION = "version";

        /**
         * Both URLs are read from resources when the thread object is built in startCheckThread,
         * on the caller's thread.
         */
        private final String primaryUrl = context.getString(R.string.check_for_app_update_url_1);
        private final String fallbackUrl = context.getString(R.string.check_for_app_update_url_2);

        /**
         * volatile because cancel() writes it from the dialog's side while run() and
         * checkForUpdate read it on the worker.
         */
        private volatile boolean cancelled;
        /**
         * Shared with cancel() so that a disconnect from the other thread can abort a blocking
         * connect or read.
         */
        private HttpURLConnection connection;

        @Override
        public void run() {
            // The fallback is tried only after FAIL_TO_GET_INFO_FROM_SERVER; a NO_UPDATE or
            // HAS_UPDATE from the primary is final.
            if (isNetworkAvailable()) {
                result = checkForUpdate(this.primaryUrl);
                if (result == UpdateCheckResult.FAIL_TO_GET_INFO_FROM_SERVER) {
                    result = checkForUpdate(this.fallbackUrl);
                }
            } else {
                result = UpdateCheckResult.NO_AVAILABLE_NETWORK;
            }

            // Checked after both attempts, so a cancel during either request replaces whatever
            // they returned, including a failure.
            if (cancelled) {
                result = UpdateCheckResult.CANCELLED;
            }
            handler.sendEmptyMessage(100);
        }

        private UpdateCheckResult checkForUpdate(String url) {
            Logger.logDebug(TAG, "checkForAppUpdate(" + url + ")");

            InputStream is = null;
            // The default stays in place on any exception, on a missing or empty version or file
            // entry, or on a malformed file URL.
            UpdateCheckResult result = UpdateCheckResult.FAIL_TO_GET_INFO_FROM_SERVER;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Timeouts are in milliseconds: 10 s to connect and 5 s per read.
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                // Published before the flag check, so a concurrent cancel() either finds this
                // connection to disconnect or has already set the flag tested next.
                connection = conn;
                if (cancelled) {
                    result = UpdateCheckResult.CANCELLED;
                } else {
                    connection.connect();
                    Logger.logDebug(TAG, "The response is: " + connection.getResponseCode());
                    is = connection.getInputStream();

                    Properties properties = new Properties();
                    // Expects key=value lines such as "version=1.2.0" and "file=<download URL>".
                    properties.load(is);

                    String versionStr = properties.getProperty(KEY_VERSION);
                    String appUrl = properties.getProperty(KEY_FILE);
                    Logger.logDebug(TAG, "version=" + versionStr + ", appUrl=" + appUrl);

                    if (!TextUtils.isEmpty(versionStr) && !TextUtils.isEmpty(appUrl)) {
                        String currentVersionStr = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                        // Only a strictly newer remote version counts: remote "1.10" against local
                        // "1.9" compares 10 > 9 in the second segment, giving HAS_UPDATE; equal or
                        // older gives NO_UPDATE.
                        if (compareVersions(versionStr, currentVersionStr) > 0) {
                            try {
                                // Built only to validate the string; a malformed URL leaves the
                                // result at FAIL_TO_GET_INFO_FROM_SERVER.
                                new URL(appUrl);
                                result = UpdateCheckResult.HAS_UPDATE;
                                resultData = appUrl;
                            } catch (MalformedURLException e) {
                                Logger.logEventFailure(TAG, null, e);
                            }
                        } else {
                            result = UpdateCheckResult.NO_UPDATE;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logEventFailure(TAG, null, e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    Logger.logEventFailure(TAG, null, e);
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return result;
        }

        /**
         * Called from the dialog's thread; the disconnect is what interrupts a request that is
         * already blocked.
         */
        public void cancel() {
            cancelled = true;
            if (connection != null) {
                connection.disconnect();
            }
        }

        private boolean isNetworkAvailable() {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        /**
         * Removes every v, V and dot and parses what remains as one integer, e.g. "v1.2.3" gives
         * 123; an empty value gives 0, and any other non-digit throws NumberFormatException.
         */
        private int parseVersionCode(String versionText) {
            if (StreamUtils.isEmpty(versionText)) {
                return 0;
            }
            return Integer.valueOf(versionText.replaceAll("v", "").replaceAll("V", "").replaceAll("\\.", ""));
        }

        /**
         * Keeps only digits and dots, splits on dots and compares segment by segment, padding the
         * shorter list with 0. For example, "v1.2" against "1.2.0" gives 0 and "1.10" against
         * "1.9" gives 1. An empty segment, as in "1..2", makes parseInt throw, which
         * checkForUpdate treats as a failure.
         */
        private int compareVersions(String first, String second) {
            String[] a = StreamUtils.isEmpty(first) ? new String[0] : first.replaceAll("[^0-9.]", "").split("\\.");
            String[] b = StreamUtils.isEmpty(second) ? new String[0] : second.replaceAll("[^0-9.]", "").split("\\.");
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int va = i < a.length ? Integer.parseInt(a[i]) : 0;
                int vb = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (va != vb) {
                    return va < vb ? -1 : 1;
                }
            }
            return 0;
        }

        /**
         * Drops one leading v or V and parses as a float, so "v1.5" gives 1.5 while "1.2.3" throws
         * NumberFormatException.
         */
        private float parseVersionFloat(String versionText) {
            if (versionText.startsWith("v") || versionText.startsWith("V")) {
                versionText = versionText.substring(1);
            }
            return Float.parseFloat(versionText);
        }
    }

    /**
     * Clears the field so that a later onStart builds a fresh thread, since a finished Thread
     * cannot be started again.
     */
    private void cancelCheckThread() {
        if (updateThread != null) {
            updateThread.cancel();
            updateThread = null;
        }
    }

    /**
     * The null guard keeps a second check from starting while one is registered.
     */
    private void startCheckThread() {
        if (updateThread == null) {
            updateThread = new UpdateCheckThread();
            updateThread.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startCheckThread();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cancelled thread still posts its message, which lands in the CANCELLED branch.
        cancelCheckThread();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.dialog_check_for_app_update);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initViews();
        bindClickListener();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.dialog_title_text);
        titleText.setText(R.string.label_check_for_app_update);
        buttonOne = (Button) findViewById(R.id.dialog_button_one);
        buttonOne.setText(R.string.cancel); 
    }

    private void bindClickListener() {
        View.OnClickListener dismissClickListener = new DismissClickListener();
        buttonOne.setOnClickListener(dismissClickListener);
    }

    /**
     * Cancels before dismissing; the dismiss then reaches onStop, whose second cancelCheckThread
     * is a no-op because the field is already null.
     */
    private class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_button_one) {
                cancelCheckThread();
                CheckForAppUpdateDialog.this.dismiss();
            }
        }
    }
}
