/*
 * Hosts HelmetSettingFragment in R.id.container and passes it the boolean EXTRA_RECORDING extra as
 * its pause flag. The flag is false when the extra is absent.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.os.Bundle;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;

/**
 * Container for helmet setting.
 */
public class ActivityHelmetSetting extends AbstractAppCompatActivity {

    /**
     * Intent extra key; callers set it to true when recording is under way.
     */
    public static final String EXTRA_RECORDING = "recording";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_helmet_setting);

        boolean pause = getIntent().getBooleanExtra(EXTRA_RECORDING, false);

        showFragment(R.id.container, HelmetSettingFragment.newInstance(pause), HelmetSettingFragment.TAG);
    }
}
