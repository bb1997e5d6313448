/*
 * Hosts three tabs of FragmentHelmetFilesList, for indexes 0, 1 and 2, titled all, photo and
 * video, in a CustomViewPager linked to a TabLayout. A toggle locks navigation: while it is
 * checked, swiping, the tab layout and every tab view are disabled, and each change sends a
 * PagingLockEvent with the lock state and current page to c_2.f().q. Unchecking restores them.
 * tabFlags keeps one flag per tab that callers can set and read, and nothing here clears it. An
 * analytics event fires on every resume.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import v6.c_2;

public class FragmentHelmetFileTab extends Fragment {
    public static final String TAG = FragmentHelmetFileTab.class.getSimpleName();
    /**
     * Sizes tabFlags and bounds both the flag methods and the adapter's page count.
     */
    public static final int PAGE_COUNT = 3;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private ToggleButton optionToggle;
    private boolean[] tabFlags = new boolean[PAGE_COUNT];
    private SectionsPagerAdapter pagerAdapter;

    /**
     * An out-of-range index throws, whereas setTabFlag silently ignores one.
     */
    public boolean isTabFlagged(int tab) {
        if (tab >= 0 && tab < PAGE_COUNT) {
            return tabFlags[tab];
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Safe to call before onCreateView, when the toggle is still null. Unchecking a checked toggle
     * fires its listener, which unlocks paging and sends an unlocked event.
     */
    public void clearOptionToggle() {
        if (optionToggle != null) {
            optionToggle.setChecked(false);
        }
    }

    /**
     * Flags only ever become true in this class. There is no method to reset one.
     */
    public void setTabFlag(int tab) {
        if (tab >= 0 && tab < PAGE_COUNT) {
            tabFlags[tab] = true;
        }
    }

    /**
     * Carries whether paging was just locked or unlocked and which page was showing at that
     * moment.
     */
    public static class PagingLockEvent {
        public boolean locked;
        public int currentItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_tab, container, false);
        View back = view.findViewById(R.id.action_bar_button_back);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (CustomViewPager) view.findViewById(R.id.viewPager);
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        optionToggle = view.findViewById(R.id.option);
        // Reset before the listener is attached, so creating the view sends no event.
        optionToggle.setChecked(false);
        optionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewPager.setPagingEnabled(!isChecked);
                tabLayout.setEnabled(!isChecked);
                tabLayout.setClickable(!isChecked);
                // The first child of the TabLayout is treated as the strip holding the tab views.
                // Each tab is disabled individually because disabling the layout alone is not
                // relied on to block tab clicks.
                ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                if (tabStrip != null) {
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        tabView.setEnabled(!isChecked);
                        tabView.setClickable(!isChecked);
                    }
                }
                PagingLockEvent pagingLockEvent = new PagingLockEvent();
                pagingLockEvent.locked = isChecked;
                // Recorded at the moment of the toggle, so the receiver learns which page the lock
                // applies to.
                pagingLockEvent.currentItem = viewPager.getCurrentItem();
                c_2.f().q(pagingLockEvent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "helmet_file_list");
    }

    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The page index is passed straight through as the list type, so page order and titles
            // must stay in step.
            if (position == 0) {
                return FragmentHelmetFilesList.newInstance(0);
            } else if (position == 1) {
                return FragmentHelmetFilesList.newInstance(1);
            } else if (position == 2) {
                return FragmentHelmetFilesList.newInstance(2);
            }
            return null;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 2 get a null title.
            switch (position) {
                case 0:
                    return getString(R.string.all_type);
                case 1:
                    return getString(R.string.photo_type);
                case 2:
                    return getString(R.string.video_type);
            }
            return null;
        }
    }


}
