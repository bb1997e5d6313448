/*
 * Hosts FragmentMainDeviceDetail as a child fragment in R.id.container_device, and ties the
 * activity's drawer lock to this fragment's visibility. The detail child is added or re-shown once
 * the activity exists, and REQUEST_DETAIL results are forwarded to it.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.fragment.AbstractSubDeviceFragment;

public class FragmentMainDevice extends AbstractFragment {
    public static final String TAG = "FragmentMainDevice";
    public static final int REQUEST_DETAIL = 0;


    @Override
    public String getFragmentTag() {
        return "FragmentMainDevice";
    }


    public final void showDetailFragment() {
        // The child is looked up by tag. If it is absent it is added, if it is hidden it is shown,
        // and if it is already visible nothing is committed.
        Fragment fragment = (FragmentMainDeviceDetail) getChildFragmentManager().findFragmentByTag("FragmentMainDeviceDetail");
        if (fragment == null || fragment.isHidden()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (fragment == null) {
                fragment = new FragmentMainDeviceDetail();
                // The container id is passed in through the arguments, so the child knows which
                // view holds it.
                fragment.setArguments(AbstractSubDeviceFragment.createArguments(R.id.container_device));
                transaction.add(R.id.container_device, fragment, "FragmentMainDeviceDetail");
            } else {
                transaction.show(fragment);
            }
            transaction.commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showDetailFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DETAIL:
                FragmentMainDeviceDetail fragment = (FragmentMainDeviceDetail) getChildFragmentManager().findFragmentByTag("FragmentMainDeviceDetail");
                // The child always receives RESULT_OK with null data, whatever resultCode and data
                // arrived here.
                fragment.onActivityResult(REQUEST_DETAIL, Activity.RESULT_OK, null);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_main_device, container, false);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.layout_drawer);
        // The drawer is locked closed while this fragment is hidden and unlocked when it is shown
        // again.
        if (hidden) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }
}
