/*
 * Checks a remote properties file for a newer app version and hands the outcome to a follow-up
 * dialog. The constructor calls show(), which runs onCreate to bind the views and onStart to
 * launch an UpdateChecker thread. That thread tries the first URL and falls back to the second
 * only on FAIL_TO_GET_INFO_FROM_SERVER. It stores the outcome in the outer result and resultData
 * fields and posts a message to handler. handleResult then opens a DownloadDialog or MessageDialog
 * and dismisses this one, and onStop, reached on dismiss, cancels any running check.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import dialog.DownloadDialog;
import dialog.MessageDialog;

import util.StringUtils;
import util.AppLog;

public class DialogCheckForAppUpdate extends Dialog {
    public static final String TAG = "DialogCheckForAppUpdate";

    /**
     * Outcome of one check; run replaces any network outcome with CANCELLED whenever cancel was
     * called before it finished.
     */
    public enum Result {
        NO_AVAILABLE_NETWORK, FAIL_TO_GET_INFO_FROM_SERVER, NO_UPDATE, HAS_UPDATE, CANCELLED
    }

    public UpdateChecker updateTask;
    /**
     * Written by the worker thread and read by handler on the thread that built the dialog;
     * resultData is only assigned for HAS_UPDATE, where it holds the file URL.
     */
    public Result result;
    public Object resultData;

    public TextView titleText;
    public Button oneButton;

    public Context context;

    /**
     * Not cancelable, so back presses and outside touches do nothing, and the show() call at the
     * end starts the whole flow without the caller having to show the dialog.
     */
    public DialogCheckForAppUpdate(Context context) {
        super(context);
        this.setCancelable(false);
        this.context = context;
        this.show();
    }

    /**
     * Stops the worker and drops the reference so startUpdateTask builds a new thread next time;
     * the old thread still posts its message when it finishes, then carrying CANCELLED.
     */
    public final void cancelUpdateTask() {
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
    }

    public final void bindClickListener() {
        ButtonClickListener watcher = new ButtonClickListener();
        oneButton.setOnClickListener(watcher);
    }

    public final void bindViews() {
        titleText = findViewById(R.id.dialog_title_text);
        titleText.setText(R.string.label_check_for_app_update);

        oneButton = findViewById(R.id.dialog_button_one);
        oneButton.setText(R.string.cancel);
    }

    /**
     * NO_UPDATE and both failures become a MessageDialog, while CANCELLED falls to default and
     * only dismisses; data is cast to String, so HAS_UPDATE relies on resultData holding the file
     * URL.
     */
    public final void handleResult(Result result, Object data) {
        AppLog.debug(TAG, "onResult(" + result + ", " + data + ")");

        switch (result) {
            case FAIL_TO_GET_INFO_FROM_SERVER:
            case NO_AVAILABLE_NETWORK:
            case NO_UPDATE:
                showErrorDialog(result);
                break;

            case HAS_UPDATE:
                showDownloadDialog((String) data);
                break;

            default:
                break;
        }

        // Dismissing after every result also triggers onStop, which clears updateTask.
        this.dismiss();
    }

    public final void showDownloadDialog(String appUrl) {
        new DownloadDialog(context, appUrl);
    }

    public final void showErrorDialog(Result result) {
        String msg = "";

        switch (result) {
            case FAIL_TO_GET_INFO_FROM_SERVER:
                msg = context.getString(R.string.error_fail_to_get_update_info_from_server);
                break;

            case NO_AVAILABLE_NETWORK:
                msg = context.getString(R.string.error_network_unavailable);
                break;

            case NO_UPDATE:
                msg = context.getString(R.string.desc_no_app_update);
                break;

            default:
                break;
        }

        // The message stays empty only for results outside the three cases, and handleResult never
        // passes those here.
        new MessageDialog(context, context.getString(R.string.label_check_for_app_update), msg);
    }

    /**
     * The null check keeps a second onStart from starting another thread while one exists; a
     * Thread cannot be restarted, so each start builds a new one.
     */
    public final void startUpdateTask() {
        if (updateTask == null) {
            updateTask = new UpdateChecker();
            updateTask.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_check_for_app_update);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        bindViews();
        bindClickListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        startUpdateTask();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelUpdateTask();
    }

    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_button_one) {
                cancelUpdateTask();
                DialogCheckForAppUpdate.this.dismiss();
            }
        }
    }

    public class UpdateChecker extends Thread {
        public static final String VERSION_KEY = "version";
        public static final String FILE_KEY = "file";

        /**
         * Both URLs are read from string resources when the thread object is built, on the thread
         * that calls startUpdateTask.
         */
        public final String url1 = context.getString(R.string.check_for_app_update_url_1);
        public final String url2 = context.getString(R.string.check_for_app_update_url_2);

        /**
         * volatile because cancel runs on the dialog's thread while run and checkForUpdate read
         * the flag on the worker.
         */
        public volatile boolean cancelled;
        public HttpURLConnection connection;

        /**
         * Sets the flag first, then disconnects any connection checkForUpdate already opened so a
         * pending request can end early; the flag makes run report CANCELLED either way.
         */
        public void cancel() {
            cancelled = true;
            if (connection != null) {
                connection.disconnect();
            }
        }

        /**
         * Fetches the properties file at url and compares its version key with the installed
         * versionName. It starts from FAIL_TO_GET_INFO_FROM_SERVER and keeps that on any
         * exception, a missing version or file key, or a newer version whose file value is not a
         * valid URL. It returns NO_UPDATE when the remote version is equal or lower and
         * HAS_UPDATE, with resultData set, when it is higher. It returns CANCELLED if cancel came
         * before connecting.
         */
        public final Result checkForUpdate(String url) {
            AppLog.debug(TAG, "checkForAppUpdate(" + url + ")");
            InputStream in = null;
            Result result = Result.FAIL_TO_GET_INFO_FROM_SERVER;

            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Timeouts are in milliseconds: 10 seconds to connect and 5 seconds for each read.
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // Stored in the shared field before connecting so cancel on the other thread can
                // disconnect it.
                connection = conn;

                // Checked once here, after the connection object exists but before any network
                // traffic.
                if (cancelled) {
                    result = Result.CANCELLED;
                    return result;
                }

                connection.connect();

                // The code is only logged; for an HTTP error status getInputStream throws, and the
                // catch turns that into FAIL_TO_GET_INFO_FROM_SERVER.
                int response = connection.getResponseCode();
                AppLog.debug(TAG, "The response is: " + response);

                in = connection.getInputStream();
                Properties prop = new Properties();
                // Expects key=value lines in java.util.Properties format, which load reads as
                // ISO-8859-1.
                prop.load(in);

                String version = prop.getProperty(VERSION_KEY);
                String fileUrl = prop.getProperty(FILE_KEY);
                AppLog.debug(TAG, VERSION_KEY + "=" + version + ", appUrl=" + fileUrl);

                // TextUtils.isEmpty treats null as empty, so an absent key also returns the
                // initial failure result.
                if (TextUtils.isEmpty(version) || TextUtils.isEmpty(fileUrl)) {
                    return result;
                }

                PackageManager pm = context.getPackageManager();
                String packageName = context.getPackageName();
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                // Example: remote 1.10 against installed 1.9 compares 10 with 9 in the second
                // part, so the result is positive and an update is reported.
                if (compareVersions(version, pi.versionName) > 0) {
                    try {
                        // Built only to validate the file value; a MalformedURLException leaves
                        // result at FAIL_TO_GET_INFO_FROM_SERVER, so run goes on to the second
                        // URL.
                        new URL(fileUrl);
                        result = Result.HAS_UPDATE;
                        resultData = fileUrl;
                    } catch (MalformedURLException e) {
                        AppLog.error(TAG, null, e);
                    }
                } else {
                    result = Result.NO_UPDATE;
                }
            } catch (Exception e) {
                AppLog.error(TAG, null, e);
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                        AppLog.error(TAG, null, e);
                    }

                // finally also runs on the early returns, so the connection in the field is
                // disconnected on every path.
                if (connection != null)
                    connection.disconnect();
            }

            return result;
        }

        // Turns a version like "v1.2.3" into the number 123
        public final int parseVersionCode(String version) {
            if (!StringUtils.isEmpty(version))
                return Integer.valueOf(version.replaceAll("v", "")
                        .replaceAll("V", "").replaceAll("\\.", ""));
            else
                return 0;
        }

        /**
         * Compares dotted versions part by part as integers, treating missing parts as 0, and
         * returns a positive value when a is newer. For example, "v2.0" against "2" gives 2-2 and
         * then 0-0, so the result is 0. null is read as the empty string, whose single part counts
         * as 0. A part with more digits than an int holds makes parseInt throw, which
         * checkForUpdate's catch turns into FAIL_TO_GET_INFO_FROM_SERVER.
         */
        private int compareVersions(String a, String b) {
            String[] pa = (a == null ? "" : a).split("\\.");
            String[] pb = (b == null ? "" : b).split("\\.");
            for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
                int diff = versionPart(pa, i) - versionPart(pb, i);
                if (diff != 0)
                    return diff;
            }
            return 0;
        }

        /**
         * Strips every non-digit from one part, so "3-beta" reads as 3 and "rc" as 0, and an index
         * past the end reads as 0.
         */
        private int versionPart(String[] parts, int i) {
            if (i >= parts.length)
                return 0;
            String digits = parts[i].replaceAll("\\D", "");
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }

        public final float parseVersionFloat(String version) {
            String floatStr;
            if (version.startsWith("v") || version.startsWith("V"))
                floatStr = version.substring(1);
            else
                floatStr = version;
            return Float.parseFloat(floatStr);
        }

        /**
         * Returns true only when there is an active network that reports itself connected; it says
         * nothing about whether the update servers answer.
         */
        public final boolean isNetworkAvailable() {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnected());
        }

        @Override
        public void run() {
            if (isNetworkAvailable()) {
                result = checkForUpdate(url1);
                if (result == Result.FAIL_TO_GET_INFO_FROM_SERVER) {
                    result = checkForUpdate(url2);
                }
            } else {
                result = Result.NO_AVAILABLE_NETWORK;
            }

            // Forcing CANCELLED here makes handleResult open no follow-up dialog once the check
            // was cancelled.
            if (cancelled) {
                result = Result.CANCELLED;
            }

            handler.sendEmptyMessage(100);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the dialog, so
     * handleResult, which opens new dialogs, runs there and not on the worker.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The what value must match the one run sends with sendEmptyMessage.
            if (msg.what == 100) {
                handleResult(result, resultData);
            }
        }
    };

}
