/*
 * Hosts a FragmentMainDeviceDetail child in container_device. The child is added once under a
 * fixed tag after the activity is created, or shown again if it was hidden. While this fragment is
 * hidden, the activity's drawer is locked closed; when it is shown again, the drawer is unlocked.
 * Results for REQUEST_CODE_DETAIL are passed on to the child.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.fragment.BaseContainerFragment;

public class MainDeviceFragment extends BaseFragment {
    public static final String TAG = "FragmentMainDevice";

    public static final int REQUEST_CODE_DETAIL = 0;

    /**
     * 获取本Fragment的TAG，便于Activity, Fragment管理本Fragment
     *
     * @return 当前Fragment的TAG
     */
    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 创建本类的UI
     *
     * @param inflater           布局文件的读入器
     * @param container          当前Fragment的父容器
     * @param savedInstanceState 运行上下文信息
     * @return 当前类的视图对象View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_main_device, container, false);


        return view;
    }

    /**
     * 添加下级Fragment
     */
    @Override
    public void onActivityCreated(Bundle savedInstaceState) {
        super.onActivityCreated(savedInstaceState);
        // Runs after the activity is created, so the child container and the child fragment
        // manager are ready.
        addDetailFragment();

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hosting activity's layout must contain layout_drawer; otherwise this lookup returns
        // null.
        DrawerLayout drawer = getActivity().findViewById(R.id.layout_drawer);
        if (hidden) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_DETAIL:
                // Forwards to the child with Activity.RESULT_OK and null data, whatever result
                // came in.
                FragmentMainDeviceDetail fragment = (FragmentMainDeviceDetail) getChildFragmentManager().findFragmentByTag("FragmentMainDeviceDetail");
                fragment.onActivityResult(REQUEST_CODE_DETAIL, Activity.RESULT_OK, null);
            default:
                break;

        }
    }

    private void addDetailFragment() {
        // If a child with this tag is already visible, nothing changes. A missing child is created
        // with the container arguments, and a hidden one is shown. The transaction is committed
        // asynchronously.
        FragmentMainDeviceDetail fragment = (FragmentMainDeviceDetail) getChildFragmentManager().findFragmentByTag("FragmentMainDeviceDetail");
        if (fragment == null || fragment.isHidden()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (fragment == null) {
                fragment = new FragmentMainDeviceDetail();
                fragment.setArguments(BaseContainerFragment.createArgs(R.id.container_device));
                transaction.add(R.id.container_device, fragment, "FragmentMainDeviceDetail");
            } else {
                transaction.show(fragment);
            }
            transaction.commit();
        }
    }
}
