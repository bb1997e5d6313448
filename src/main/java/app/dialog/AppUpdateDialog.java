/*
 * Shows a title-less, non-cancelable prompt offering an app update from a given URL. The
 * constructor stores the context and URL and then calls show(), which runs onCreate to inflate the
 * layout, set the labels and attach one listener to both buttons. On confirm, the listener derives
 * a file name from the URL's last path segment, hands URL and name to DownloadIntentService, then
 * dismisses; cancel only dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.DownloadIntentService;

public class AppUpdateDialog extends Dialog {

    public AppUpdateDialog(Context context, String url) {
        super(context);
        // Requested in the constructor, before show() runs onCreate and sets the content view,
        // because a window feature has to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        this.context = context;
        // Both fields are assigned before show(), so they are in place before onCreate and the
        // click listener use them.
        this.url = url;
        show();
    }

    public Context context;
    public Button confirmButton;
    public Button cancelButton;
    public String url;

    public static final String TAG = "DialogAppUpdate";
    public static final String KEY_URL = "app_url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_download);
        bindViews();
        bindListeners();
    }

    public final void bindListeners() {
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        confirmButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Passes the dialog's own getContext(), not the stored context field, to start the download.
     */
    public final void startDownload(String dst_url, String file_name) {
        DownloadIntentService.startDownload(getContext(), dst_url, file_name);
    }

    public final void bindViews() {
        TextView titleView = (TextView) findViewById(R.id.dialog_title_text);
        titleView.setText(R.string.label_check_for_app_update);
        confirmButton = (Button) findViewById(R.id.dialog_button_one);
        confirmButton.setText(R.string.confirm);
        cancelButton = (Button) findViewById(R.id.dialog_button_two);
        cancelButton.setText(R.string.cancel);
    }

    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.dialog_button_one) {
                String apk_name;
                // Example: for a URL ending in /files/app.apk the last slash is followed by
                // app.apk, which becomes the file name.
                int index = getUrl(AppUpdateDialog.this).lastIndexOf('/');
                // A URL with no slash (index -1), a slash only at index 0, or a slash as the last
                // character fails this test and gets the fixed default name.
                if (index > 0 && index < getUrl(AppUpdateDialog.this).length() - 1) {
                    apk_name = getUrl(AppUpdateDialog.this).substring(index + 1);
                } else {
                    apk_name = "vendor.apk";
                }
                // Starts the download first and closes the dialog afterwards.
                triggerDownload(AppUpdateDialog.this, getUrl(AppUpdateDialog.this), apk_name);
                dismiss();
            } else if (viewId == R.id.dialog_button_two) {
                dismiss();
            }
        }
    }

    /**
     * Static relay that only forwards to the instance's startDownload.
     */
    public static void triggerDownload(AppUpdateDialog appUpdateDialog, String appUrl, String apkName) {
        appUpdateDialog.startDownload(appUrl, apkName);
    }

    public static String getUrl(AppUpdateDialog appUrl) {
        return appUrl.url;
    }
}
