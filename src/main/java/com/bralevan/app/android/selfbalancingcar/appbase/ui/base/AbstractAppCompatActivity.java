package com.bralevan.app.android.selfbalancingcar.appbase.ui.base;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the app's activities: turns permission results into onPermissionGranted /
 * onPermissionDenied, and puts fragments into a container. A fragment put into a container that
 * already holds one goes on the back stack, so Back returns to the previous one; the first
 * fragment of a container does not.
 */
public abstract class AbstractAppCompatActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
        }
    }

    /** All permissions asked for with this request code were granted. */
    public void onPermissionGranted(int requestCode) {
    }

    /** At least one permission asked for with this request code was refused. */
    public void onPermissionDenied(int requestCode) {
    }

    /** Hides the container's current fragment, keeping its state, and adds this one above it. */
    public void showFragment(int containerId, Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentById(containerId);
        FragmentTransaction transaction = fm.beginTransaction();
        if (current != null) {
            transaction.hide(current);
            transaction.addToBackStack(tag);
        }
        transaction.add(containerId, fragment, tag);
        transaction.commit();
    }

    /**
     * Puts this fragment in the container's place: the current one stays under it, hidden with its
     * views and state, until Back (the file pager over its list, which must not be made again).
     */
    public void replaceFragment(int containerId, Fragment fragment, String tag) {
        showFragment(containerId, fragment, tag);
    }
}
