/*
 * Shows toasts either in a given Context or in the application context from ApplicationMain, and
 * funnels most forms through the two show overloads so the short duration is set in one place.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;

/**
 * Toast helpers. All forms show a short toast except showLongToastIn. The forms without a Context
 * use the application context.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs ApplicationMain.onCreate to have run, since getAppContext reads the instance set
     * there.
     */
    public static void showShortToast(int resId) {
        show(ApplicationMain.getAppContext(), resId);
    }

    /**
     * Same behaviour as showShortToast; both names resolve to the same call.
     */
    public static void showToastShort(int resId) {
        show(ApplicationMain.getAppContext(), resId);
    }

    public static void showShortToastIn(Context context, int resId) {
        show(context, resId);
    }

    /**
     * Builds its own toast rather than going through show, because show always uses LENGTH_SHORT.
     */
    public static void showLongToastIn(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Takes literal text rather than a resource id and uses the application context, so a caller
     * needs no activity.
     */
    public static void showShortToastMessage(String text) {
        show(ApplicationMain.getAppContext(), text);
    }

    public static void showShortToastText(Context context, String text) {
        show(context, text);
    }
}
