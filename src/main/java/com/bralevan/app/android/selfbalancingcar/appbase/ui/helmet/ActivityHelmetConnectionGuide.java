/*
 * Shows setup instructions for one helmet model as two tabs, a ViewPager linked to a TabLayout.
 * The model code comes from EXTRA_HELMET_MODE and falls back to "C5" when it is missing or empty.
 * Page 0 holds the Wi-Fi guide and page 1 the Bluetooth guide, both HelmetGuideFragments built for
 * the same model.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;
import com.google.android.material.tabs.TabLayout;

import app.util.Logger;

public class ActivityHelmetConnectionGuide extends AbstractAppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Extra key read here and written by ActivityHelmetConnection when it opens this screen.
     */
    public static String EXTRA_HELMET_MODE = "key_helmet_mode";
    private String helmetMode;
    private View backButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_guide);
        viewPager = (ViewPager) findViewById(R.id.outerViewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        helmetMode = getIntent().getStringExtra(EXTRA_HELMET_MODE);
        // Appending "" makes a missing extra log as "null" rather than failing.
        Logger.logDebug("ActivityHelmetConnectionGuide",helmetMode+"");
        if(TextUtils.isEmpty(helmetMode)){
            helmetMode = "C5";
        }
        viewPager.setAdapter(new GuidePagerAdapter(this, getSupportFragmentManager(),helmetMode));
        // Tabs are built from the adapter's count and page titles, so the tab labels follow
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        backButton = findViewById(R.id.action_bar_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelmetConnectionGuide.this.onBackPressed();
            }
        });
    }

    /**
     * getCount is fixed at 2, so getItem and getPageTitle are asked only for positions 0 and 1.
     */
    public static class GuidePagerAdapter extends FragmentPagerAdapter {

        /**
         * Kept only to look up the tab title strings.
         */
        private Context context;
        private String mode;
        public GuidePagerAdapter(Context context, FragmentManager fm, String helmetMode) {
            super(fm);
            this.context = context;
            mode = helmetMode;
        }

        @Override
        public Fragment getItem(int position) {
            if(position == 0) {
                return HelmetGuideFragment.newInstance(HelmetGuideFragment.MODE_WIFI,mode);
            }else  if (position == 1){
                return HelmetGuideFragment.newInstance(HelmetGuideFragment.MODE_BLE,mode);
            }else {
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return context.getString(R.string.wifi);
                case 1:
                    return context.getString(R.string.bluetooth);
                default:
                    break;
            }
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
