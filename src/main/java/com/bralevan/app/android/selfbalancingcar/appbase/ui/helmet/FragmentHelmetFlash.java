/*
 * Inflates the fragment_helmet_flash layout and shows it without further behaviour; its lifecycle
 * overrides only call through to Fragment.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

public class FragmentHelmetFlash extends Fragment {

	public static final String TAG = FragmentHelmetFlash.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_helmet_flash, container, false);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
