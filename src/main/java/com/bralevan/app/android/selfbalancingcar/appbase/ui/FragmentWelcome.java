/*
 * Shows a splash view in fullscreen and tells the host activity when 3000 ms have passed while the
 * view is visible. onStart posts the timeout message and enters fullscreen. onStop leaves
 * fullscreen and removes the pending message, so a stop before the delay cancels it, and the next
 * start waits the full delay again.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractFragment;

public class FragmentWelcome extends AbstractFragment {
	
	public static final int MSG_WELCOME_TIMEOUT = 0; // use in handler
	public static final long DELAY_MS = 3000 ;
	public static final String TAG = "FragmentWelcome" ;
	
	/**
	 * Passes only MSG_WELCOME_TIMEOUT to the callback's onTimeout; messages with any other what
	 * value are dropped.
	 */
	public static class WelcomeHandler extends Handler {

		public WelcomeCallback callback;

		public WelcomeHandler(WelcomeCallback callback) {
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WELCOME_TIMEOUT:
				callback.onTimeout();
				break;
			}
		}
	}

	public static interface WelcomeCallback {
		public void onTimeout();
	}
	
	public Handler handler ;
	
	@Override
	public String getFragmentTag() {
		return TAG  ;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement WelcomeCallback, or this cast throws ClassCastException
		// during onCreate.
		handler  = new WelcomeHandler((WelcomeCallback) getActivity()) ;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		return inflater.inflate(R.layout.fragment_welcome, container, false) ;
	}

	@Override
	public void onStart() {
		super.onStart();
		handler.sendEmptyMessageDelayed(MSG_WELCOME_TIMEOUT, DELAY_MS) ;
		
		enterFullscreen() ;
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		exitFullscreen() ;
		
		handler.removeMessages(MSG_WELCOME_TIMEOUT) ;
	}
	
	public final void enterFullscreen(){
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
																						, WindowManager.LayoutParams.FLAG_FULLSCREEN) ;
	}
	
	public final void exitFullscreen(){
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				) ;
		// Besides clearing FLAG_FULLSCREEN, adds FORCE_NOT_FULLSCREEN, so the window stays out of
		// fullscreen after this fragment stops.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) ;
	}
	
	

}
