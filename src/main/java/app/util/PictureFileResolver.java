package app.util;

import android.os.Environment;

import java.io.File;

/**
 * Resolves files in the public pictures directory
 */
public final class PictureFileResolver
        extends DirResolver {

    @Override
    public File resolve(final String fileName) {
        // Only builds the path; nothing is created or checked on disk. A null fileName throws
        // NullPointerException.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
    }
}
