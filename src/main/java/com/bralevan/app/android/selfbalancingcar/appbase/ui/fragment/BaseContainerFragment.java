/*
 * Base for fragments that share one container view, whose id is passed in the fragment arguments.
 * showFragment replaces this fragment in the container with another one on the back stack. It
 * reuses an instance found by tag, or else creates one and passes the same container id on. The
 * three empty hooks are left for subclasses to override.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseFragment;

public abstract class BaseContainerFragment extends BaseFragment {

    public static final String ARG_CONTAINER_ID = "key_fragment_container";
    /**
     * Set in onCreate from arguments built by createArgs, so every subclass instance must be given
     * such arguments before it is created.
     */
    public int containerId;

    public static Bundle createArgs(int containerId) {
        Bundle b = new Bundle();
        b.putInt(ARG_CONTAINER_ID, containerId);
        return b;
    }

    public void showFragment(Class clz, String key) {
        Fragment fragment = getFragmentManager().findFragmentByTag(key);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out,android.R.anim.fade_in,android.R.anim.fade_out);
        // This fragment is removed in the same transaction. Because the transaction goes on the
        // back stack, pressing back reverses it and puts this fragment back.
        transaction.remove(this);
        if (fragment == null) {
            try {
                // Needs a public no-argument constructor; any reflection failure is rethrown
                // unchecked.
                fragment = (Fragment) clz.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            fragment.setArguments(BaseContainerFragment.createArgs(containerId));
            transaction.add(containerId, fragment, key);
        } else {
            // An existing fragment with this tag is only shown, not re-added, so its state is
            // kept.
            transaction.show(fragment);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onPositionChanged(int position) {
    }

    public void onTitleChanged(String title) {
    }

    public void onFragmentReset() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerId = getArguments().getInt(ARG_CONTAINER_ID);
    }
}
