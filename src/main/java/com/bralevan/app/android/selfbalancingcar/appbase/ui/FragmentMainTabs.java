/*
 * Bottom-tab fragment that switches two child fragments in main_container, a device page and a
 * website page. Each is found by tag, so an existing one is shown again instead of being rebuilt.
 * Tapping home or forum hides the other page and updates the buttons' selected states. The home
 * tab is clicked once the activity is created, so the device page comes first. Tapping the tab
 * that is already showing forwards request code 0 to that page's onActivityResult. This fragment's
 * own onActivityResult with code 0 puts a DeviceSearchFragment on the activity's back stack, which
 * handleBackPressed pops.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.WebsiteActivity;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.DeviceSearchFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.MainDeviceFragment;

public class FragmentMainTabs extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "FragmentMain";

	/**
	 * Static, so every instance shares it; onDestroy removes only this instance's Runnable.
	 */
	public static Handler handler = new Handler();
	public static final int INITIAL_TAB = 0;
	public Runnable invalidateRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);

		View tableHome = view.findViewById(R.id.layout_table_home);
		View tableDiscover = view.findViewById(R.id.layout_table_discover);
		View tableForum = view.findViewById(R.id.layout_table_forum);

		tableHome.setOnClickListener(this);
		tableDiscover.setOnClickListener(this);
		tableForum.setOnClickListener(this);

		return view;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// callOnClick calls onClick directly, so showDeviceTab runs here and adds the device page.
		View tabHome = getView().findViewById(R.id.layout_table_home);
		tabHome.callOnClick();
	}

	private void showDeviceTab(boolean animated) {

		FragmentManager fm = getChildFragmentManager();
		MainDeviceFragment fragmentDevice = (MainDeviceFragment) fm.findFragmentByTag("FragmentMainDevice");
		Fragment fragmentWebsite = fm.findFragmentByTag("FragmentMainWebsite");

		// Re-tapping the visible device tab does not rebuild it; it passes request code 0,
		// RESULT_OK and null data to MainDeviceFragment instead.
		if (fragmentDevice != null && !fragmentDevice.isHidden()) {
			fragmentDevice.onActivityResult(0, Activity.RESULT_OK, null);
			((Button) getView().findViewById(R.id.button_device)).setSelected(true);
		} else {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			// Hides the website page only if it exists and is visible, and clears the forum
			// button's selected state.
			if (fragmentWebsite != null && !fragmentWebsite.isHidden()) {
				fragmentTransaction.hide(fragmentWebsite);
				((Button) getView().findViewById(R.id.button_forum)).setSelected(false);
			}
			// The device page is created only on first use; later it is shown again from the same
			// instance.
			if (fragmentDevice == null) {
				fragmentDevice = new MainDeviceFragment();
				fragmentTransaction.add(R.id.main_container, fragmentDevice, "FragmentMainDevice");
			} else {
				fragmentTransaction.show(fragmentDevice);
			}
			((Button) getView().findViewById(R.id.button_device)).setSelected(true);
			fragmentTransaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim);
			fragmentTransaction.commit();
		}
	}

	private void showWebsiteTab(boolean animated) {
		FragmentManager fm = getChildFragmentManager();
		MainDeviceFragment fragmentDevice = (MainDeviceFragment) fm.findFragmentByTag("FragmentMainDevice");
		Fragment fragmentWebsite = fm.findFragmentByTag("FragmentMainWebsite");
		boolean newFragment = false;

		if (fragmentWebsite != null && !fragmentWebsite.isHidden()) {
			// Re-tapping the visible website tab passes request code 0 to it instead of rebuilding
			// it.
			fragmentWebsite.onActivityResult(0, Activity.RESULT_OK, null);
		} else {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			if (fragmentDevice != null && !fragmentDevice.isHidden()) {
				fragmentTransaction.hide(fragmentDevice);
				((Button) getView().findViewById(R.id.button_device)).setSelected(false);
			}
			if (fragmentWebsite == null) {
				fragmentWebsite = new WebsiteActivity.WebsiteFragment();
				fragmentTransaction.add(R.id.main_container, fragmentWebsite, "FragmentMainWebsite");
				newFragment = true;
			} else {
				fragmentTransaction.show(fragmentWebsite);
			}
			((Button) getView().findViewById(R.id.button_forum)).setSelected(true);
			fragmentTransaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim);
			fragmentTransaction.commit();

			// Only when the website page was just added is the bottom action bar invalidated 2000
			// ms later. The Runnable checks that the activity is still present and not finishing.
			if (newFragment) {
				if (getActivity() != null) {
					invalidateRunnable = new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null && !getActivity().isFinishing()) {
								View v = getActivity().findViewById(R.id.layout_action_bar_bottom);
								if (v != null)
									v.invalidate();
							}
						}
					};
					// Posted on the static handler; onDestroy removes it if this fragment goes
					// away first.
					handler.postDelayed(invalidateRunnable, 2000);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_table_home) {
			showDeviceTab(false);
		} else if (id == R.id.layout_table_forum) {
			showWebsiteTab(false);
		}
	}

	private void showDeviceSearch() {
		// Uses the activity's fragment manager rather than the child manager, so the search page
		// goes into the activity's container above the tabs.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		Fragment fragmentDeviceSearch = fm.findFragmentByTag("FragmentDeviceSearch");
		fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		if (fragmentDeviceSearch == null) {
			fragmentDeviceSearch = new DeviceSearchFragment();
			fragmentTransaction.add(R.id.container, fragmentDeviceSearch, "FragmentDeviceSearch");
		} else {
			fragmentTransaction.show(fragmentDeviceSearch);
		}

		// Adds the transaction to the back stack so handleBackPressed can pop it.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only request code 0 has an effect, and resultCode and data are ignored. The tabs pass
		// this same code to their child pages.
		case 0:
			showDeviceSearch();
			break;
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (invalidateRunnable != null)
			handler.removeCallbacks(invalidateRunnable);
	}

	@Override
	public boolean handleBackPressed() {
		// Pops the back stack of the manager that holds this fragment, removing a search page
		// added by showDeviceSearch, then defers to the base class for the return value.
		getFragmentManager().popBackStack();
		return super.handleBackPressed();
	}
}
