/*
 * Drives image capture for an Activity that is held through a weak reference. A bottom popup
 * offers camera, gallery or cancel, and each choice starts an external activity with one of the
 * request codes below. Camera and crop outputs go to new timestamped JPEG files in an app folder
 * on external storage. Their paths are kept in the instance fields, so the caller's result handler
 * can rebuild a file URI when the returned intent carries no data. A typical sequence is takePhoto
 * or pickImage, then resolveResultUri, cropImage and resolveImageUri; the scan methods expose
 * saved files to the media provider, and release drops the Activity.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.DirResolver;
import app.util.Logger;
import app.util.PictureFileResolver;
import app.util.ToastUtils;
import app.util.FileUtils;

public class ImageUploadUtil {

    public static final String TAG = "ImageUploadUtil";

    /**
     * Request codes passed to startActivityForResult; the caller matches them in its result
     * handler to tell pick, camera and crop results apart.
     */
    public static final int REQUEST_PICK = 0x110;
    public static final int REQUEST_CAMERA = 0x111;
    public static final int REQUEST_CROP = 0x113;

    /**
     * Set by takePhoto before the camera starts and read by resolveResultUri and scanPhotoFile;
     * clearPhotoPath and clearTempPaths reset it to null.
     */
    public String photoPath;
    /**
     * Set by cropImage together with croppedName; resolveImageUri falls back to it when the crop
     * result has no data.
     */
    public String croppedPath;
    public String tempPath;
    public String croppedName;

    public static final String FILE_PREFIX = "IMG_";
    public static final String FILE_SUFFIX = ".jpg";

    /**
     * Held weakly so this helper does not keep a finished Activity alive; once get() yields null,
     * every method that needs the Activity returns without acting.
     */
    public WeakReference<Activity> activityRef;

    public ImageUploadUtil(Activity activityRef) {
        this.activityRef = new WeakReference<>(activityRef);
    }

    /**
     * Returns the app folder on mounted external storage, or null when storage is not mounted or
     * the folder can neither be made nor found. mkdirs returns false when the folder already
     * exists, so the exists check separates that case from a real failure.
     */
    public static File createImageDir() {
        DirResolver pictureFileResolver = new PictureFileResolver();
        File root = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = pictureFileResolver.resolve(getAppDirName());
            if (root != null && !root.mkdirs() && !root.exists()) {
                return null;
            }
        } else {
            Logger.logNotice(TAG, "External storage is not mounted READ/WRITE.");
        }

        return root;
    }

    public static String getAppDirName() {
        return "Bralevan";
    }

    public Uri resolveImageUri(Intent data) {
        Uri localImageUri = null;

        if (null != data && data.getData() != null) {
            localImageUri = data.getData();
        } else if (null != getCroppedPath()) {
            localImageUri = Uri.fromFile(new File(getCroppedPath()));
        }

        if (localImageUri != null) {
            if (!localImageUri.toString().startsWith("file:"))
                localImageUri = Uri.fromFile(new File(FileUtils.getPathFromUri(ApplicationMain.getAppContext(), localImageUri)));
        }

        return localImageUri;
    }

    public final void pickImage() {
        if (null != activityRef.get()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setType("image/*");
            // setAction replaces the capture action given to the constructor, so the activity
            // started is a content picker for any image type.
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activityRef.get().startActivityForResult(intent, REQUEST_PICK);
        }
    }

    public void cropImage(Uri uri) {
        if (null != activityRef.get()) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri srcUri = uri;
            if (!uri.toString().startsWith("file:"))
                srcUri = Uri.fromFile(new File(FileUtils.getPathFromUri(activityRef.get(), uri)));
            intent.setDataAndType(srcUri, "image/*");
            intent.putExtra("crop", "true");

            File croppedFile;
            try {
                croppedFile = createImageFile();
                if (croppedFile == null)
                    return;
            } catch (IOException e) {
                ToastUtils.showShortToastMessage(e.getMessage());
                Log.e(TAG, "IOException", e);
                return;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedFile));
            // Recorded before the crop starts, so resolveImageUri and scanCroppedFile can find the
            // output even when the result intent has no data.
            croppedPath = croppedFile.getAbsolutePath();
            croppedName = croppedFile.getName();

            activityRef.get().startActivityForResult(intent, REQUEST_CROP);
        }
    }

    public void showChoiceMenu(View view) {
        if (null != activityRef.get()) {
            // Inflated with a null parent, so the width and height given to the PopupWindow below
            // decide its size.
            View contentView = activityRef.get().getLayoutInflater().inflate(R.layout.popview_item, null, false);
            final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentView.findViewById(R.id.popview_button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    takePhoto();
                    popupWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.popview_button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickImage();
                    popupWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.popview_button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A non-null background, together with focusable and outside-touchable, lets a touch
            // outside the popup or the back key dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }


    }

    /**
     * Returns the result intent's URI, else a file URI for photoPath. Here an empty photoPath
     * counts as absent through TextUtils.isEmpty, unlike the null-only check in resolveImageUri.
     */
    public Uri resolveResultUri(Intent data) {
        if (data != null && data.getData() != null) {
            return data.getData();
        } else if (!TextUtils.isEmpty(getPhotoPath())) {
            return Uri.fromFile(new File(getPhotoPath()));
        }
        return null;
    }

    /**
     * Only clears the reference; afterwards the methods that start activities or send broadcasts
     * do nothing.
     */
    public void release() {
        if (null != activityRef.get()) {
            activityRef.clear();
        }
    }

    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = FILE_PREFIX + timeStamp + "_";
        // createTempFile adds random characters between this prefix and the .jpg suffix, so two
        // calls in the same second still get different files. If createImageDir returns null, Java
        // puts the file in the default temporary directory instead.
        File image = File.createTempFile(fileName, FILE_SUFFIX, createImageDir());

        return image;
    }

    public void scanCroppedFile() {
        if (null != activityRef.get()) {
            if (croppedPath != null) {
                // Asks the media scanner to index the cropped file so galleries can list it;
                // nothing is sent while croppedPath is null.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(croppedPath);
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                activityRef.get().sendBroadcast(mediaScanIntent);
            }
        }
    }

    public void scanPhotoFile() {
        if (null != activityRef.get()) {
            if (photoPath != null) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(photoPath);
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                activityRef.get().sendBroadcast(mediaScanIntent);
            }
        }
    }

    public String getCroppedName() {
        return croppedName;
    }

    public String getCroppedPath() {
        return croppedPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getTempPath() {
        return tempPath;
    }

    /**
     * Resets the camera path and tempPath; clearTempPaths performs the same two assignments.
     */
    public void clearPhotoPath() {
        photoPath = null;
        tempPath = null;
    }

    public void clearCroppedPath() {
        croppedPath = null;
        croppedName = null;
    }

    public void clearTempPaths() {
        photoPath = null;
        tempPath = null;
    }

    public void takePhoto() {
        if (null != activityRef.get()) {

            File photoFile;
            try {
                photoFile = createImageFile();
                if (photoFile == null)
                    return;
            } catch (IOException e) {
                ToastUtils.showShortToastMessage(e.getMessage());
                Log.e(TAG, "IOException", e);
                return;
            }

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Stored before launch because the camera writes to EXTRA_OUTPUT and its result intent
            // may carry no URI; resolveResultUri then falls back to this path.
            photoPath = photoFile.getAbsolutePath();

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

            activityRef.get().startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        }
    }
}
