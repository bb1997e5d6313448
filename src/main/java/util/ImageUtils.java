/*
 * Static helpers around Android bitmaps: decodeFile reads an image file through BitmapFactory, and
 * compress encodes a bitmap in the given format and quality into an in-memory byte array.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap decoding and encoding.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }
}
