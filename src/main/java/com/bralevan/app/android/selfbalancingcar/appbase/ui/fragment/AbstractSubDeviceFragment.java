/*
 * A fragment base class that stores its container view id in its arguments and can swap itself for
 * another fragment in that same container. createArguments builds the bundle, onCreate reads it
 * back, and showFragment uses the id to place the next fragment.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractFragment;

/**
 * 子Fragment的基类，参数中保存所在容器的id
 */

public abstract class AbstractSubDeviceFragment extends AbstractFragment {
	public int containerId;
	public static final String KEY_FRAGMENT_CONTAINER = "key_fragment_container";
	/**
	 * Empty hook for subclasses to override, as are onTitleSet and onReady.
	 */
	public void onContainerChanged(int containerId){}
	/**
	 *
	 * @param containerId
	 * @return bundle
	 * 绑定id
	 */
	public static Bundle createArguments(int containerId){
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_FRAGMENT_CONTAINER,containerId);
		return bundle;
	}

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Requires arguments to be set; without this key the id is 0.
		containerId = getArguments().getInt(KEY_FRAGMENT_CONTAINER);
	}
	/**
	 *
	 * @param fragmentClass
	 * @param fragmentTag
	 * 显示fragment，移除当前的
	 */
	public void showFragment(Class<? extends Fragment> fragmentClass, String fragmentTag){

		// A fragment already found under the tag is only shown again. Otherwise a new one is built
		// with its no-arg constructor and given the same containerId, so it can swap itself out in
		// turn.
		Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTag);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out,
				android.R.anim.fade_in,android.R.anim.fade_out);

		// Removal and add share one transaction; the back stack entry lets Back undo both, with
		// fade animations both ways.
		ft.remove(this);
		if (fragment == null){
			Fragment fr;
			try {
				/*建立一个fragment*/
				fr = fragmentClass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			/*设置fragment的参数和绑定id*/
			fr.setArguments(createArguments(containerId));
			ft.add(containerId,fr,fragmentTag);
		}else {
			ft.show(fragment);
		}
		ft.addToBackStack(null);
		ft.commit();
	}
	public void onTitleSet(String title){}

	public void onReady(){}
}
