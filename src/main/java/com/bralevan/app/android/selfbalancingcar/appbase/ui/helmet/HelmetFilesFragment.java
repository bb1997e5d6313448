/*
 * Shows a swipeable gallery of helmet files, with each page being a video player for avi, mov or
 * mp4 files and an image fragment for anything else. newInstance packs the start position and the
 * file list into arguments, onCreate reads them back and registers with the default EventBus, and
 * onCreateView builds the pager on a separate copy of the list. String events on the bus are read
 * as indices: a matching file is removed from both lists and the activity goes back.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity.HelmetFile;

import java.util.ArrayList;

import app.util.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HelmetFilesFragment extends Fragment {
    public static final String TAG = "g";
    public static final String KEY_POSITION = "position";
    public static final String KEY_DATA = "data";

    public ViewPager viewPager;
    public FilesPagerAdapter adapter;
    public ArrayList<HelmetFile> helmetFiles = new ArrayList<>();
    public int currentPosition;

    /**
     * Storing the values in the arguments bundle lets the system recreate the fragment with the
     * same position and list.
     */
    public static HelmetFilesFragment newInstance(int position, ArrayList<HelmetFile> data) {
        HelmetFilesFragment fragment = new HelmetFilesFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        args.putParcelableArrayList(KEY_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate until onDestroy, so events can arrive before a view or
        // adapter exists, which is why onRemoveItem checks the adapter for null.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            currentPosition = getArguments().getInt(KEY_POSITION);
            ArrayList<HelmetFile> data = getArguments().getParcelableArrayList(KEY_DATA);
            helmetFiles.addAll(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files_gallery, container, false);

        viewPager = view.findViewById(R.id.viewPager);
        adapter = new FilesPagerAdapter(getChildFragmentManager(), helmetFiles);
        viewPager.setAdapter(adapter);
        // Passing true animates the scroll to the starting page rather than jumping there.
        viewPager.setCurrentItem(currentPosition, true);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // The event carries the index of the removed file as a string.
    @Subscribe
    public void onRemoveItem(String index) {
        Logger.logDebug(TAG, "onRemoveItem:" + index);
        try {
            // Every String posted on the default bus reaches this method. Non-numeric text throws
            // NumberFormatException, which is caught below. For example, "2" with five files
            // removes the third file.
            int i = Integer.valueOf(index);
            // The bounds check uses the fragment's own list. The adapter repeats the check on its
            // separate copy.
            if (i >= 0 && i < helmetFiles.size()) {
                this.helmetFiles.remove(i);
                if (adapter != null) {
                    adapter.removeItem(i);
                    adapter.notifyDataSetChanged();
                }
                // After a removal, the gallery is left by triggering the activity's back handling.
                getActivity().onBackPressed();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static class FilesPagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<HelmetFile> files = new ArrayList<>();

        public FilesPagerAdapter(FragmentManager fm, ArrayList<HelmetFile> files) {
            super(fm);
            // The files are copied into the adapter's own list, so later removals must be applied
            // to both lists.
            this.files.addAll(files);
        }

        public void removeItem(int i) {
            if (i >= 0 && i < files.size()) {
                this.files.remove(i);
                notifyDataSetChanged();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Fragment getItem(int position) {
            HelmetFile file = files.get(position);
            Fragment f = null;
            if (files != null) {
                // The format match ignores case, so "MP4" opens the video player while "jpg" falls
                // through to the image fragment.
                if ("avi".equalsIgnoreCase(file.getFormat()) || "mov".equalsIgnoreCase(file.getFormat()) ||
                        "mp4".equalsIgnoreCase(file.getFormat())) {
                    f = FragmentHelmetVlcVideoPlayer.newInstance(String.valueOf(position), file);
                } else {
                    f = HelmetImageFragment.newInstance(String.valueOf(position), file);
                }
            }
            return f;
        }

        // Forces the pager to recreate its pages after an item was removed.
        @Override
        public int getItemPosition(Object object) {
            // Each notifyDataSetChanged then rebuilds every page through getItem, so pages after a
            // removed index receive their new position strings.
            return POSITION_NONE;
        }
    }
}
