/*
 * Shows a set of helmet files as swipeable pages, starting at a chosen index, with each page built
 * by GalleryPagerAdapter. The index and the file list travel through the fragment arguments, so
 * they survive recreation. onRemoveItem takes a decimal index string, drops that entry from both
 * the fragment's list and the adapter's separate copy, rebuilds the pages and leaves the screen
 * with a back press. Registration with c_2.f().v(this) in onCreate is paired with c_2.f().A(this)
 * in onDestroy.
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

import util.AppLog;

import v6.c_2;
import v6.l_2;

public class FragmentHelmetFilesGallery extends Fragment {

	public static final String TAG = FragmentHelmetFilesGallery.class.getSimpleName();

	public static final String ARG_POSITION = "position";
	public static final String ARG_DATA = "data";

	/**
	 * The fragment's own copy of the files; the adapter keeps another list, so a removal must
	 * reach both.
	 */
	public ArrayList<HelmetFile> helmetFiles = new ArrayList<>();
	public ViewPager viewPager;
	public GalleryPagerAdapter adapter;
	public int position;

	public FragmentHelmetFilesGallery() {
	}

	public static FragmentHelmetFilesGallery newInstance(int position, ArrayList<HelmetFile> helmetFiles) {

		FragmentHelmetFilesGallery fragment = new FragmentHelmetFilesGallery();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		args.putParcelableArrayList(ARG_DATA, helmetFiles);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c_2.f().v(this);
		if (getArguments() != null) {
			// Missing arguments leave position at 0 and the list empty.
			position = getArguments().getInt(ARG_POSITION);
			ArrayList<HelmetFile> array = getArguments().getParcelableArrayList(ARG_DATA);
			helmetFiles.addAll(array);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_files_gallery, container, false);

		viewPager = view.findViewById(R.id.viewPager);
		adapter = new GalleryPagerAdapter(getChildFragmentManager(), helmetFiles);
		viewPager.setAdapter(adapter);
		// Opens the pager on the page the caller asked for rather than the first one.
		viewPager.setCurrentItem(position, true);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		c_2.f().A(this);
	}

	@l_2
	public void onRemoveItem(String s) {
		AppLog.d(TAG, "onRemoveItem:" + s);
		try {
			// The string must be a decimal index. For example, "2" with three files removes the
			// third, while "abc" is only logged through the catch below.
			int deletePosition = Integer.valueOf(s);
			// Out-of-range indexes are ignored, and the screen stays open.
			if (deletePosition >= 0 && deletePosition < helmetFiles.size()) {
				helmetFiles.remove(deletePosition);
				if (adapter != null) {
					adapter.removeItem(deletePosition);
					
					adapter.notifyDataSetChanged();
				}
				// Leaves the gallery after each successful removal instead of showing the shifted
				// pages.
				getActivity().onBackPressed();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	public static class GalleryPagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<HelmetFile> files = new ArrayList<>();

		public GalleryPagerAdapter(FragmentManager fm, ArrayList<HelmetFile> helmetFiles) {
			super(fm);
			files.addAll(helmetFiles);

		}

		public void removeItem(int position) {
			// Same bounds rule as onRemoveItem, so an index outside its own list changes nothing.
			if (position >= 0 && position < files.size()) {
				files.remove(position);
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
			// The file type picks the page: "avi", "mov" or "mp4" in any case, such as "MP4", gets
			// a video player, and anything else gets an image page. The index is passed on as a
			// string.
			HelmetFile file = files.get(position);
			if (files != null) {
				if ("avi".equalsIgnoreCase(file.getMimeType()) || "mov".equalsIgnoreCase(file.getMimeType())
						|| "mp4".equalsIgnoreCase(file.getMimeType())) {
					return FragmentHelmetVlcVideoPlayer.newInstance(String.valueOf(position), file);
				} else {
					return FragmentHelmetImage.newInstance(String.valueOf(position), file);
				}
			} else {
				return null;
			}

		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages,
			// so they follow the indexes that shift after a removal.
			return POSITION_NONE;
		}
	}
}
