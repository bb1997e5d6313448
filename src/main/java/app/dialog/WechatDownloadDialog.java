/*
 * Offers to save a bundled QR code image: confirm writes it as a JPEG into an app-named folder on
 * external storage, adds it to the media gallery, posts ObjectHolder(-1) on the default EventBus
 * and closes, while cancel only closes. The constructor calls show(), so onCreate inflates the
 * layout, reads the SDK state and binds both buttons to one shared listener during construction.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import app.model.ObjectHolder;
import app.util.AppEnvironment;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WechatDownloadDialog extends Dialog {
    public final static String TAG = "DialogDownloadWechat";

    public Context context;

    public Button confirmButton;

    public Button cancelButton;


    public final int sizeLimit = 500;
    /**
     * Read from AppEnvironment in onCreate.
     */
    public int sdkState;

    /**
     * Lets the inner listener reach the context passed to the constructor.
     */
    public static Context getHostContext(WechatDownloadDialog wechatDownloadDialog){
        return wechatDownloadDialog.context;
    }

    public WechatDownloadDialog(Context context) {
        super(context);
        setCancelable(false);
        this.context = context;
        show();
    }

    public void onQrSaved() {

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public final void bindListeners() {
        DownloadClickListener downloadClickListener = new DownloadClickListener();
        confirmButton.setOnClickListener(downloadClickListener);
        // One listener instance serves both buttons and tells them apart by view id.
        cancelButton.setOnClickListener(downloadClickListener);
    }

    public final void initViews() {
        confirmButton = (Button) findViewById(R.id.dialog_button_two);
        confirmButton.setText(R.string.confirm);

        cancelButton = (Button) findViewById(R.id.dialog_button_one);
        cancelButton.setText(R.string.cancel);
    }

    // Writes the bitmap to a folder named after the app and registers it in the gallery
    public static void saveBitmap(Context context, Bitmap bitmap) {
        // The folder name comes from the app_name string; mkdir creates only this last folder when
        // it is missing.
        File file = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        if (!file.exists()) {
            file.mkdir();
        }
        // A millisecond timestamp name gives each save at a different moment its own file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File picFile = new File(file, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(picFile);
            // Quality 100 is the highest JPEG setting; a write error is printed and the method
            // continues.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not writing failed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // insertImage adds a copy of the file to the MediaStore image collection titled with
            // fileName; a FileNotFoundException is printed and the scan broadcast still goes out.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), picFile.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Asks the media scanner to index the saved file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(picFile.getPath()))));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_wechat);
        this.sdkState= AppEnvironment.getSdkState(getContext());
        initViews();
        bindListeners();
    }

    public class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The bitmap is decoded from the host context's resources on every click, including
            // cancel.
            Bitmap bitmap = BitmapFactory.decodeResource(getHostContext(WechatDownloadDialog.this).getResources(), R.drawable.ic_im_qr_code);

            if(id==R.id.dialog_button_two) {
                // Saving runs on the click's thread and finishes before the event is posted and
                // the dialog closes.
                saveBitmap(WechatDownloadDialog.this.getContext(), bitmap);

                // Subscribers receive the -1 holder only after the save attempt has returned.
                EventBus.getDefault().post(new ObjectHolder(-1));

                dismiss();
            }
            else if(id==R.id.dialog_button_one){
                dismiss();
            }


        }
    }

}
