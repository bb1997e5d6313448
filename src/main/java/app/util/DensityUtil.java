/*
 * Converts dp values to pixels using the display's density.
 */
package app.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp to pixel conversion.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static float dpToPx(Resources resources, float dp) {
        // For example, 10 dp at density 2.0 gives 20.0 px, unrounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
