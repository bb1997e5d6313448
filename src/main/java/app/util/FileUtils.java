package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The app's folder on external storage and Uri-to-path resolution.
 */
public final class FileUtils {

    /** Name of the app's public folder, where downloads are saved. */
    public static String appDirName = "Bralevan";

    private FileUtils() {
    }

    /** The public external folder of that name, created when missing. */
    public static File ensureExternalDir(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** A file in the app's folder. */
    public static File getAppFile(String name) {
        return new File(ensureExternalDir(appDirName), name);
    }

    /** The filesystem path of a file or content Uri, or null when it cannot be resolved. */
    public static String getPathFromUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            }
        }
        return null;
    }
}
