/*
 * Holds the user's consent flag through one shared instance and reads and writes it in SharedPrefs
 * under the application context.
 */
package app.util;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;

/**
 * The user's stored choices, kept in SharedPrefs.
 */
public final class UserPrefs {

    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";

    private static final UserPrefs INSTANCE = new UserPrefs();

    private UserPrefs() {
    }

    public static UserPrefs getInstance() {
        return INSTANCE;
    }

    public boolean isPrivacyAgreed() {
        // Passes false as the default, so a fresh install reads as not agreed until
        // setPrivacyAgreed has run.
        return SharedPrefs.getPref(ApplicationMain.getAppContext(), KEY_PRIVACY_AGREED, Boolean.FALSE);
    }

    /**
     * Only ever stores true; this class has no call that clears the flag.
     */
    public void setPrivacyAgreed() {
        SharedPrefs.putPref(ApplicationMain.getAppContext(), KEY_PRIVACY_AGREED, Boolean.TRUE);
    }
}
