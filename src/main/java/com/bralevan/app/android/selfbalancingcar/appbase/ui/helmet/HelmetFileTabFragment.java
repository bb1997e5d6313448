/*
 * Builds a three-page pager of helmet file lists, with pages 0, 1 and 2 made by
 * HelmetFilesFragment2.newInstance(position) and titled from string resources, and ties it to a
 * TabLayout. A toggle button freezes the pager while checked: it disables swiping, the tab strip
 * and every tab view, then posts a PagingStateEvent on the default EventBus with the checked state
 * and the current page. tabFlags keeps one boolean per tab, set through setTabFlag and read
 * through isTabFlagged. resetToggle unchecks the toggle from outside, which reruns the same
 * listener.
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
import org.greenrobot.eventbus.EventBus;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

public class HelmetFileTabFragment extends Fragment {

    public static final String TAG="f";
    public static final int TAB_COUNT = 3;

    public CustomViewPager viewPager;
    public Adapter pagerAdapter;

    public ToggleButton optionToggle;
    public TabLayout tabLayout;

    /**
     * One flag per tab, all false at first; this class only ever sets flags to true and never
     * clears them.
     */
    public boolean[] tabFlags = new boolean[TAB_COUNT];

    /**
     * Out-of-range indexes throw here, while setTabFlag ignores them.
     */
    public boolean isTabFlagged(int tabIndex) {
        if (tabIndex < 0 || tabIndex >= TAB_COUNT) {
            throw new IndexOutOfBoundsException();
        }
        return tabFlags[tabIndex];
    }

    /**
     * The null check covers calls made before onCreateView has found the toggle. Unchecking fires
     * the listener only if the toggle was checked, so a real change re-enables paging and posts a
     * new event.
     */
    public void resetToggle(){
        if(optionToggle!=null){
            optionToggle.setChecked(false);
        }
    }

    /**
     * Out-of-range indexes, for example 3 when TAB_COUNT is 3, are silently ignored.
     */
    public void setTabFlag(int tabIndex) {
        if (tabIndex < 0 || tabIndex >= TAB_COUNT) {
            return;
        }
        tabFlags[tabIndex] = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_file_tab, container, false);
        View backButton = contentView.findViewById(R.id.action_bar_button_back);
        tabLayout = (TabLayout) contentView.findViewById(R.id.tabs);
        viewPager = (CustomViewPager) contentView.findViewById(R.id.viewPager);

        pagerAdapter=new Adapter(getChildFragmentManager());
        viewPager.setAdapter(new Adapter(getChildFragmentManager()));
        // The tab titles come from getPageTitle of the adapter that was set on viewPager.
        tabLayout.setupWithViewPager(viewPager);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        optionToggle=(ToggleButton)contentView.findViewById(R.id.option);
        // The toggle is unchecked before its listener is attached, so creating the view posts no
        // event.
        optionToggle.setChecked(false);
        optionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewPager.setPagingEnabled(!isChecked);
                tabLayout.setEnabled(!isChecked);
                tabLayout.setClickable(! isChecked);
                // Disabling the TabLayout does not reach its descendants, so each tab view inside
                // the first child (the tab strip) is disabled and made unclickable as well.
                ViewGroup parent =(ViewGroup)tabLayout.getChildAt(0);
                if (parent != null) {
                    for(int j = 0; j < parent.getChildCount(); j++){
                        View child1 = parent.getChildAt(j);
                        child1.setEnabled(! isChecked);
                        child1.setClickable(!isChecked);
                    }
                }
                // Subscribers learn both the new state and which page was showing when paging
                // changed.
                PagingStateEvent event = new PagingStateEvent();
                event.checked = isChecked;
                event.currentItem = viewPager.getCurrentItem();
                EventBus.getDefault().post(event);
            }
        });
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An analytics event is logged each time the fragment resumes.
        MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(),"helmet_file_list");
    }

    /**
     * Payload posted by the toggle listener; checked true means paging and tabs are frozen.
     */
    public static class PagingStateEvent {
        public boolean checked;
        public int currentItem;
    }


    /**
     * Maps positions 0 to 2 to list fragments and returns null for any other position; getCount
     * keeps the pager within TAB_COUNT.
     */
    public class Adapter extends FragmentStatePagerAdapter {


        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if(position==0){
                return HelmetFilesFragment2.newInstance(0);
            }else if(position==1){
                return HelmetFilesFragment2.newInstance(1);
            }else if(position==2){
                return HelmetFilesFragment2.newInstance(2);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position==0){
                return getString(R.string.all_type);
            }else if(position==1){
                return getString(R.string.photo_type);
            }else if(position==2){
                return getString(R.string.video_type);
            }
            return null;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }
}
