/*
 * Runs the main screen's bottom tabs by swapping a device fragment and a website fragment in one
 * child container; each is added on first show and afterwards hidden or shown rather than
 * re-created. Once the activity exists, the home tab is clicked in code so the device tab appears
 * first. Receiving REQUEST_CODE pushes a device-search fragment onto the host's back stack, and
 * onDestroy cancels the delayed bottom-bar redraw that the website tab schedules.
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
import androidx.fragment.app.FragmentTransaction;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.WebsiteActivity;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentDeviceSearch;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDevice;

public class FragmentMain extends AbstractFragment implements View.OnClickListener {
	
	public static final String TAG ="FragmentMain" ;
	public static final int REQUEST_CODE =0;
	/**
	 * Created once in the static initializer and shared by every instance; the no-argument Handler
	 * binds to the looper of the thread that first loads this class.
	 */
	public static Handler handler ;
	/**
	 * Holds only the most recent redraw posted by showWebsiteTab, so that onDestroy can remove it.
	 */
	public Runnable invalidateRunnable ;
	
	@Override
	public String getFragmentTag() {
		return TAG ;
	}
	
	static {
		handler = new Handler() ;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//inflate view
		View v = inflater.inflate(R.layout.fragment_main, container, false) ;
		
		//initialize
		View vTableHome = v.findViewById(R.id.layout_table_home) ;
		View vTableDiscover =v.findViewById(R.id.layout_table_discover);
		View vTableForum  = v.findViewById(R.id.layout_table_forum) ;
		vTableHome.setOnClickListener(this) ;
		vTableDiscover.setOnClickListener(this) ;
		vTableForum.setOnClickListener(this);
		
		return v;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The view is looked up again through getView; callOnClick goes through onClick exactly
		// like a tap, which shows the device tab.
		View vTableHome = getView().findViewById(R.id.layout_table_home) ;
		vTableHome .callOnClick() ;
		
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.layout_table_home) {
			showDeviceTab(false) ;
		} else if (id == R.id.layout_table_forum) {
			showWebsiteTab(false) ;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(this.invalidateRunnable != null){
			handler.removeCallbacks(this.invalidateRunnable) ;
		}
	}
	
	public final void showDeviceTab(boolean addToback){
		
		// Children are found by their simple class name, so the tag passed to add must stay the
		// same as the one looked up here.
		FragmentMainDevice contentDevice = (FragmentMainDevice) getChildFragmentManager()
				.findFragmentByTag(FragmentMainDevice.class.getSimpleName()) ;
		Fragment webSite = getChildFragmentManager().
				findFragmentByTag(WebsiteActivity.FragmentMainWebsite.class.getSimpleName()) ;
		
		// A second tap on the visible device tab rebuilds nothing: the child receives REQUEST_CODE
		// with RESULT_OK, and the button stays selected.
		if(contentDevice != null && !contentDevice.isHidden()){
			contentDevice.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
			((Button)getView().findViewById(R.id.button_device)).setSelected(true);
			return ;
		}
		
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction() ;
		
		if(webSite != null && !webSite.isHidden() ){
			transaction.hide(webSite) ;
			((Button)getView().findViewById(R.id.button_forum)).setSelected(false);
		}
		
		// The first show adds the fragment under its class-name tag; later shows reuse that
		// instance.
		if(contentDevice == null ){
			contentDevice = new FragmentMainDevice() ;
			transaction.add(R.id.main_container, contentDevice, 
					FragmentMainDevice.class.getSimpleName()) ;
		}else{
			transaction.show(contentDevice) ;
		}
		
		((Button)getView().findViewById(R.id.button_device)).setSelected(true);
		
		transaction.setCustomAnimations(R.anim.enter_anim ,
				R.anim.exit_anim);
		
		transaction.commit() ;
		
	}
	
	public final void showWebsiteTab(boolean addToback) {
		
		boolean isAdded = false ;
		
		Fragment contentDevice = (FragmentMainDevice) 
				getChildFragmentManager().findFragmentByTag(FragmentMainDevice.class.getSimpleName()) ;
		
		Fragment webSite = 
				getChildFragmentManager().findFragmentByTag(WebsiteActivity.FragmentMainWebsite.class.getSimpleName()) ;
		
		if (webSite != null && !webSite.isHidden()) {
			webSite.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null) ;
			return;
		}
		
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (contentDevice != null && !contentDevice.isHidden()) {
			ft.hide(contentDevice);
			((Button)getView().findViewById(R.id.button_device)).setSelected(false);
		}
		if (webSite == null) {
			webSite = new WebsiteActivity.FragmentMainWebsite();
			ft.add(R.id.main_container, webSite, 
					WebsiteActivity.FragmentMainWebsite.class.getSimpleName());
			// Marks a first-time add, so only the initial creation schedules the bottom-bar redraw
			// below.
			isAdded = true;
		} else {
			ft.show(webSite);
		}
		
	
		((Button)getView().findViewById(R.id.button_forum)).setSelected(true);
		ft.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim);
		
		ft.commit();

		// Redraw the bottom action bar once the website tab has been added
		if (isAdded) {
			if(getActivity() != null){
				
				this.invalidateRunnable = new Runnable() {
					
					@Override
					public void run() {
						// Runs 2000 ms later, when the activity may already be finishing, so both
						// the activity and the bar view are checked before invalidating.
						if(getActivity() != null && !getActivity().isFinishing()){
							View back = getActivity()
									.findViewById(R.id.layout_action_bar_bottom);
							if (back != null) {
								back.invalidate();
							}
						}						
					}
				} ;
				
				handler.postDelayed(invalidateRunnable, 2000) ;
			}
			
		}
	}
	
	/**
	 * Uses the activity's fragment manager and R.id.container rather than the child container, and
	 * addToBackStack lets back pop the search screen.
	 */
	public final void showDeviceSearch(){
		
		FragmentTransaction transaction =
				getActivity()
				.getSupportFragmentManager()
				.beginTransaction() ;
		
		
		Fragment searchDevice = getActivity()
				.getSupportFragmentManager()
				.findFragmentByTag(FragmentDeviceSearch.class
						.getSimpleName()) ;
		
		// The four fades are enter, exit, pop-enter and pop-exit, so popping the back stack also
		// fades.
		transaction.setCustomAnimations(android.R.anim.fade_in
				, android.R.anim.fade_out
				, android.R.anim.fade_in
				, android.R.anim.fade_out) ;
			
		if(searchDevice == null){
			searchDevice = new FragmentDeviceSearch() ;
			transaction.add(R.id.container
					, searchDevice
					, FragmentDeviceSearch.class.getSimpleName()) ;
		}else{
			transaction.show(searchDevice) ;
		}
		
		transaction.addToBackStack(null) ;
		transaction.commit() ;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code is ignored.
		if(requestCode == REQUEST_CODE){
			showDeviceSearch() ;
		}
		
	}
	
	/**
	 * Pops the back stack of the manager holding this fragment, such as the entry showDeviceSearch
	 * pushed, then returns the base class's result.
	 */
	@Override 
	public boolean onBackPressed() { 
		//pop the back stack
		getFragmentManager().popBackStack() ;
	 return super.onBackPressed(); 
	 }
	
}
