/*
 * Runs the device search screen for self-balancing cars. It plays a chain of view animations, and
 * the start of one of them begins the scan on the hosting activity's DeviceManager. Cars found by
 * the scan are placed on a DeviceCircle. DeviceManager callbacks keep devicesMap, keyed by
 * address, in step with that circle, and the map's size drives the tip text and the device-list
 * arrow. scanState moves between STATE_DEFAULT, STATE_SEARCHING and STATE_FINISHED and decides
 * what restartScan does. Callbacks arrive only between onStart and onStop. When a connected car is
 * chosen, startPageChange slides the page away and pops this fragment.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog.DeviceListDialog;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.DeviceCircle;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.DeviceCircle.DeviceInformation;
import app.device.control.DeviceManager;
import app.dialog.PermissionTipDialog;
import app.util.AppEnvironment;
import app.util.Logger;
import app.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the search screen's click handler, the DeviceManager listener, the circle's click
 * listener and the device-list dialog's select listener, so all of these events end up in this one
 * instance.
 */
public class DeviceSearchFragment extends BaseFragment implements View.OnClickListener, DeviceManager.DeviceStateListener, DeviceCircle.OnDeviceClickListener, DeviceListDialog.DeviceSelectListener {
    public static final String FRAGMENT_TAG = "FragmentDeviceSearch";
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_SEARCHING = 1;
    public static final int STATE_FINISHED = 2;
    /**
     * requestLocationPermission passes this code, and onRequestPermissionsResult checks for it.
     */
    public static final int REQUEST_CODE_LOCATION = 1000;

    /**
     * Set to 200 when the search button is tapped, and the same value is passed on to
     * requestScanPermissions.
     */
    public int searchRequestCode;

    /**
     * Registered in onCreateView; each result it receives goes to onPermissionResult.
     */
    public ActivityResultLauncher<String[]> permissionLauncher;
    public PermissionTipDialog permissionDialog;

    public int screenWidth;
    public int screenHeight;
    /**
     * Thirty percent of the screen width, used as the DeviceCircle radius; a 1080 px wide screen
     * gives (int)(1080 * 0.3) = 324.
     */
    public int circleSize;

    public ActivityDeviceMain activityDeviceMain;

    public Button logoButton;
    public Animation pulseAnimation;
    public Animation scanAnimation;
    public ImageView translucentCircleImage;
    public Animation fadeToHalfAnimation;
    public Animation progressAnimation;
    public ImageView progressImage;
    public Animation fadeInAnimation;
    public Animation circleLineAnimation;
    public ImageView circleImage03;

    public ImageButton closeButton;

    public DeviceCircle deviceCircle;
    public Button searchButton;

    /**
     * One entry per car address, holding what the screen shows for that car; the list dialog, the
     * tip text and the arrow all read it.
     */
    public Map<String, DeviceInformation> devicesMap = new HashMap<>();
    /**
     * Rebuilt on each start by initAvailableDevices; it holds at most the selected car and is
     * handed to DeviceCircle.setDevices.
     */
    public List<DeviceInformation> deviceList = new ArrayList<>();
    public SelfBalancingCar selectedDevice;
    /**
     * Holds one of the STATE_ constants; onStart resets it, onScanningChanged and restartScan move
     * it.
     */
    public int scanState;

    public DeviceManager deviceManager;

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
        View view = inflater.inflate(R.layout.fragment_device_search, container, false);
        // The screen size is read before bindViews because bindViews sizes every view from
        // screenWidth.
        screenWidth = AppEnvironment.getScreenWidth(getContext());
        screenHeight = AppEnvironment.getScreenHeight(getContext());

        // Views must be bound before setClickListeners and initAnimations touch them.
        bindViews(view);
        setClickListeners();

        initAnimations(this.getContext());

        permissionDialog = new PermissionTipDialog(getContext());
        // Registering here, before onStart, meets the rule that result launchers are registered
        // before the fragment starts.
        permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (map) -> this.onPermissionResult(map));
        return view;
    }

    public final void onPermissionResult(Map<String, Boolean> map) {
        this.permissionDialog.dismiss();
        // The result starts as true and is ANDed with each grant, so an empty map counts as all
        // granted. For example, {FINE: true, COARSE: false} gives false, which leads to
        // onPermissionDenied.
        boolean isAllGranted = true;

        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            String permission = entry.getKey();
            isAllGranted = entry.getValue() && isAllGranted;
        }

        if (isAllGranted) {
            this.onPermissionGranted();
        } else {
            this.onPermissionDenied();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showToastShort(R.string.turn_on_permissions);
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Fragment可见时被调用，在此函数中注册DeviceStateListener.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Every start sets the state back to STATE_DEFAULT, so the next tap on the logo takes
        // restartScan's default branch.
        scanState = STATE_DEFAULT;
        activityDeviceMain = (ActivityDeviceMain) getActivity();
        // The hosting activity must be both ActivityDeviceMain and DeviceManager; otherwise these
        // casts throw ClassCastException.
        deviceManager = (DeviceManager) getActivity();
        // This is paired with unregisterListener in onStop, so callbacks only arrive while
        // the fragment is started.
        deviceManager.registerListener(this);
        // The current selection lets initAvailableDevices put an already connected car back on the
        // circle.
        selectedDevice = deviceManager.getSelectedDevice();

        // devicesMap is filled first because the arrow and the tip text both read its size.
        initAvailableDevices();
        updateDeviceListArrow();
        updateSearchConnectTips();

    }

    /**
     * Fragment不可见时被调用，用于移除DeviceStateListener
     */
    @Override
    public void onStop() {
        super.onStop();
        // The activity is told before the listener is removed, and the listener is removed only
        // after the fragment's own onStop work.
        activityDeviceMain.onDeviceFragmentStopped();
        deviceManager.unregisterListener(this);
    }

    /**
     * 获取本Fragment的TAG，便于Activity, Fragment管理本Fragment
     *
     * @return 当前Fragment的TAG
     */
    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    public boolean onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar device) {
        Logger.logDebug(FRAGMENT_TAG, "onSelectedDeviceChanged");
        // A null device is ignored, and the previous selection stays.
        if (device == null) return;
        selectedDevice = device;

        // The new selection is stored as connected, then the loop rewrites every other connected
        // entry.
        devicesMap.put(selectedDevice.getAddress(), new DeviceInformation(selectedDevice.getAddress(), selectedDevice.getName(), true, selectedDevice.getRssi()));
        // Replacing the value of a key that is already present is not a structural change to a
        // HashMap, so the puts inside this loop do not break the keySet iteration. For example,
        // with A stored as connected and B newly selected, B is redrawn as connected and A is
        // rewritten as not connected and redrawn.
        for (String address : devicesMap.keySet()) {
            if (!devicesMap.get(address).connected) {
                continue;
            }
            if (address.equals(selectedDevice.getAddress())) {
                deviceCircle.updateDevice2(devicesMap.get(address));
                continue;
            }
            // The copy keeps the address and name, sets connected to false, and takes the RSSI the
            // manager holds for that address, or that of the device passed in.
            DeviceInformation disconnected = new DeviceInformation(devicesMap.get(address).address, devicesMap.get(address).displayName, false,
                    deviceManager.getAvailableDeviceMap().containsKey(address) ? deviceManager.getAvailableDeviceMap().get(address).getRssi() : device.getRssi());
            devicesMap.put(disconnected.address, disconnected);
            deviceCircle.updateDevice2(devicesMap.get(address));
        }
        // The map size can change through the put above, so the arrow is refreshed.
        updateDeviceListArrow();
    }

    @Override
    public void onScanningChanged(boolean isScanning) {
        Logger.logDebug(FRAGMENT_TAG, "onScanStateChange started=" + isScanning);
        if (isScanning) {
            scanState = STATE_SEARCHING;
        } else {
            // Here the check uses the manager's map, while updateSearchConnectTips looks at
            // devicesMap. When both are empty, the failure icon and progress reset run twice.
            if (deviceManager.getAvailableDeviceMap().size() == 0) {
                logoButton.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.search_x));
                resetProgressImage();
            }
            scanState = STATE_FINISHED;
        }
        updateSearchConnectTips();
    }

    /**
     * The body is empty, so a change in the found count leaves the screen unchanged.
     */
    public void onScanCountChanged(int foundCount) {

    }

    /**
     * 设备状态变化时由DeviceManager调用
     *
     * @param device 发生变化的设备
     * @param action 本次状态变化对应的动作
     * @param data   其他参数
     */
    @Override
    public void onDeviceUpdated(SelfBalancingCar device, int action, Object data) {
        Logger.logDebug(FRAGMENT_TAG, "onDeviceUpdate");
        // Updates with no car, an empty address or an empty name are dropped before anything is
        // drawn or stored.
        if (device == null || TextUtils.isEmpty(device.getAddress()) || TextUtils.isEmpty(device.getName()))
            return;
        // The entry is marked connected only when the car's state id is 3.
        DeviceInformation deviceInfo = new DeviceInformation(device.getAddress(), device.getName(), device.getStateId() == 3, device.getRssi());
        // For action 10000, data is cast to int. A value of 3 shows the success icon, records the
        // car and starts leaving the page. A value of 1 draws the car and records it. A value of 0
        // removes it from both the circle and the map. Any other value does nothing. Other actions
        // only redraw the car on the circle, without touching devicesMap.
        if (action == 10000) {
            switch ((int) data) {
                case 3:
                    logoButton.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.icon_scan_success));
                    addDeviceInformation(deviceInfo);
                    startPageChange();
                    break;
                case 1:
                    deviceCircle.updateDevice2(deviceInfo);
                    addDeviceInformation(deviceInfo);
                    break;
                case 0:
                    deviceCircle.removeDevice(device.getAddress());
                    removeDeviceInformation(deviceInfo);
                    break;
                default:
                    break;
            }
        } else {
            deviceCircle.updateDevice2(deviceInfo);
        }
        // Both refreshes run after every accepted update, so the arrow and the tip text follow the
        // map's new size.
        updateDeviceListArrow();
        updateSearchConnectTips();
    }

    @Override
    public void onDeviceSelected(String address) {
        // Only a tap on the car that is already selected, and whose state id is 3, leaves the
        // page. Any other tap is handed to the manager.
        if (deviceManager.getSelectedDevice() != null && deviceManager.getSelectedDevice().getAddress().equals(address) && deviceManager.getSelectedDevice().getStateId() == 3) {
            startPageChange();
        } else {
            deviceManager.sendDeviceClick(address);
            Logger.logNotice(FRAGMENT_TAG, "onClick device");
        }
    }


    @Override
    public void onDeviceSelected(DeviceInformation selectedDevice) {
        // Makes the same check as the address overload, but reports an analytics event first.
        MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "car_click_connect");
        SelfBalancingCar connectedDevice = deviceManager.getSelectedDevice();
        if (connectedDevice != null && connectedDevice.getAddress().equals(selectedDevice.address) && connectedDevice.getStateId() == 3) {
            startPageChange();
        } else {
            deviceManager.sendDeviceClick(selectedDevice.address);
        }
    }

    /**
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close slides the page away, hides the progress image and cuts the circle and map down to
        // the selected car.
        if (id == R.id.ib_close) {
            startPageChange();
            resetProgressImage();
            resetDevices();
        } else if (id == R.id.search_device_btn) {
            // The search button goes through the permission check, and restartScan runs only once
            // permissions are held. The logo button below calls restartScan directly.
            searchRequestCode = 200;
            requestScanPermissions(200);
        } else if (id == R.id.search_logo_btn) {
            restartScan();
        }


    }

    /**
     * Each animation is loaded once. startScanAnimation reuses these same instances and sets their
     * listeners again on every call.
     */
    public final void initAnimations(Context context) {
        pulseAnimation = AnimationUtils.loadAnimation(context, R.anim.divice_search_01);
        scanAnimation = AnimationUtils.loadAnimation(context, R.anim.device_search_02);
        fadeToHalfAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_from_0_to_5);
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_from_0_to_1);
        progressAnimation = AnimationUtils.loadAnimation(context, R.anim.divice_search_04);
        circleLineAnimation = AnimationUtils.loadAnimation(context, R.anim.device_search_circle_line);

    }

    private void bindViews(View view) {
        logoButton = view.findViewById(R.id.search_logo_btn);
        searchButton = view.findViewById(R.id.search_device_btn);
        translucentCircleImage = view.findViewById(R.id.translucent_circle_img);

        progressImage = view.findViewById(R.id.search_device_progress_img);
        circleImage03 = view.findViewById(R.id.btn_circle_03);
        // The ring stays half transparent until circleLineAnimation starts and sets it to full
        // opacity.
        circleImage03.setAlpha(0.5f);

        deviceCircle = view.findViewById(R.id.device_circle);
        closeButton = view.findViewById(R.id.ib_close);

        // Sizes are fractions of the screen width. On a 1080 px wide screen they come to 237 for
        // the logo, 432 for the search button and translucent circle, 540 for the ring and 864 for
        // the progress image.
        setViewSize(logoButton, (int) (screenWidth * 0.22));
        setViewSize(searchButton, (int) (screenWidth * 0.4));
        setViewSize(translucentCircleImage, (int) (screenWidth * 0.4));
        setViewSize(circleImage03, (int) (screenWidth * 0.5));
        setViewSize(progressImage, (int) (screenWidth * 0.8));

        circleSize = (int) (screenWidth * 0.3);

        deviceCircle.setmRadius(circleSize);
    }

    private void setClickListeners() {
        logoButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        deviceCircle.setListener(this);
    }

    private void startPageChange() {
        // The rise is 6.015625% of the screen height; a 1280 px tall screen gives 1280 *
        // 0.06015625 = 77 px upward.
        float heightCount = screenHeight * 0.06015625f;
        float height = 0 - heightCount;
        Logger.logDebug(FRAGMENT_TAG, "startPageChange height = " + height);
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, height);//上移多少px
        translateAnimation.setDuration(1000);
        // Fill-after keeps the logo at its raised position until the fragment is popped.
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        Animation alphaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.device_search_tip);
        getView().findViewById(R.id.ll_logo).startAnimation(translateAnimation);
        getView().findViewById(R.id.ll_search_tip).startAnimation(alphaAnimation);
        // The same alpha animation instance runs on both the tip area and the main frame.
        getView().findViewById(R.id.main_fr).startAnimation(alphaAnimation);
        alphaAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fragment is popped only when the slide ends, so the whole animation is seen
                // first.
                onBackPressed();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public final void setViewSize(View view, int imageWidth) {
        // Builds square, centered FrameLayout parameters, so each view given here must sit inside
        // a FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageWidth, imageWidth);
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
    }

    private void showDeviceList() {
        Logger.logDebug(FRAGMENT_TAG, "showDeviceList");

        // The map values are copied into an ArrayList because Bundle.putSerializable needs a
        // Serializable value.
        ArrayList<DeviceInformation> list = new ArrayList<>();
        for (String address : devicesMap.keySet()) {
            list.add(devicesMap.get(address));
        }
        DeviceListDialog dialog = new DeviceListDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceMap", list);
        dialog.setArguments(bundle);
        dialog.show(this.getFragmentManager(), "DialogForDeviceList");
        dialog.setSelectListener(this);
    }

    private void updateSearchConnectTips() {
        Logger.logDebug(FRAGMENT_TAG, "updateSearchConnectTips");
        // Uses getView, so this may only run while the fragment has a view.
        TextView searchConnectTips = getView().findViewById(R.id.gistTv);
        // STATE_DEFAULT always shows the default tip. STATE_SEARCHING shows the found or the
        // searching tip, depending on whether devicesMap is empty. STATE_FINISHED with no devices
        // shows the none-found tip, the failure icon and a hidden progress image.
        switch (scanState) {
            case STATE_DEFAULT:
                searchConnectTips.setText(R.string.search_tips_default);
                break;
            case STATE_SEARCHING:
                if (devicesMap.size() > 0) {
                    searchConnectTips.setText(R.string.search_tips_search_yes);
                } else {
                    searchConnectTips.setText(R.string.search_tips_searching);
                }
                break;
            case STATE_FINISHED:
                if (devicesMap.size() > 0) {
                    // 已找到设备时保留当前提示
                } else {
                    searchConnectTips.setText(R.string.search_tips_search_no);
                    logoButton.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.search_x));
                    resetProgressImage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * add new DeviceInformation.
     * do deduplication
     */
    public final void addDeviceInformation(DeviceInformation info) {
        Logger.logDebug(FRAGMENT_TAG, "addDeviceInformation");
        if (info != null) {
            // Replaces any earlier entry for the same address, so each address stays in the map
            // once.
            devicesMap.remove(info.address);
            devicesMap.put(info.address, info);
        }
    }

    public final void removeDeviceInformation(DeviceInformation info) {
        Logger.logDebug(FRAGMENT_TAG, "removeDeviceInformation");
        // Entries are matched by address only; an unknown address leaves the map unchanged.
        if (info != null && devicesMap.containsKey(info.address)) {
            devicesMap.remove(info.address);
        }
    }

    private void resetDevices() {
        Logger.logDebug(FRAGMENT_TAG, "cleanDevice");
        // The circle count and the map start empty. Each car the manager knows is then removed
        // from the circle, except the selected one, which is counted and stored again. For
        // example, with cars {A, B} and B selected, A is removed, the count becomes 1 and the map
        // holds only B.
        deviceCircle.deviceCount = 0;
        devicesMap.clear();
        Map<String, SelfBalancingCar> deviceMap = deviceManager.getAvailableDeviceMap();
        for (Map.Entry<String, SelfBalancingCar> entry : deviceMap.entrySet()) {
            if (selectedDevice == null) {
                deviceCircle.removeDevice(entry.getKey());
            }
            if (selectedDevice != null) {
                if (!selectedDevice.getAddress().equals(entry.getKey())) {
                    deviceCircle.removeDevice(entry.getKey());
                    continue;
                } else {
                    deviceCircle.deviceCount++;
                }
                DeviceInformation info = new DeviceInformation(selectedDevice.getAddress(), selectedDevice.getName(), selectedDevice.getStateId() == 3, selectedDevice.getRssi());
                devicesMap.put(entry.getKey(), info);
            }
        }
    }

    private void initAvailableDevices() {
        Logger.logDebug(FRAGMENT_TAG, "initAvailableDevices");
        deviceList.clear();
        // Only a selected car with state id 3 is put back; otherwise the circle is given an empty
        // list.
        if (selectedDevice != null && selectedDevice.getStateId() == 3) {
            DeviceInformation info = new DeviceInformation(selectedDevice.getAddress(), selectedDevice.getName(), true, selectedDevice.getRssi());
            deviceList.add(info);
            devicesMap.put(selectedDevice.getAddress(), info);
        }
        deviceCircle.setDevices(deviceList);
        Logger.logDebug(FRAGMENT_TAG, "mDeviceList.size = " + deviceList.size());
    }

    private void startProgressAnimation() {
        //插值器(动画频率)
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the progress animation at a constant rate.
        progressAnimation.setInterpolator(lin);
        progressImage.startAnimation(progressAnimation);
    }

    public final List<String> filterDeniedPermissions(Activity activity, String[] permissions) {
        // Returns the permissions not yet granted, in the order given; the list is empty when all
        // are granted.
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }

    private void startScanAnimation() {
        Logger.logDebug(FRAGMENT_TAG, "startScanAnimation");
        // The search button's animation drives the chain. Its start begins the ring, logo,
        // translucent circle and progress fades. Its end hides the search button and starts the
        // progress animation.
        logoButton.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.search_a));
        searchButton.startAnimation(scanAnimation);
        scanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                circleImage03.startAnimation(circleLineAnimation);
                logoButton.startAnimation(pulseAnimation);
                translucentCircleImage.startAnimation(fadeToHalfAnimation);
                progressImage.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchButton.setVisibility(View.GONE);
                startProgressAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        circleLineAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                circleImage03.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circleLineAnimation.setFillAfter(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                logoButton.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeToHalfAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                translucentCircleImage.setAlpha(0.5f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeToHalfAnimation.setFillAfter(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                progressImage.setAlpha(1.0f);
                // The scan begins only when the progress fade-in actually starts. The activity is
                // told first, then the manager starts scanning.
                activityDeviceMain.onScanStarted();
                deviceManager.startScan();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * From STATE_FINISHED the state becomes searching at once. From STATE_DEFAULT it waits for
     * onScanningChanged. STATE_SEARCHING is ignored.
     */
    private void restartScan() {
        switch (scanState) {
            case STATE_DEFAULT:
                // The reset runs before the animation, so the circle and map hold at most the
                // selected car when the scan begins.
                resetProgressImage();
                resetDevices();
                startScanAnimation();
                break;
            case STATE_FINISHED:
                scanState = STATE_SEARCHING;
                resetProgressImage();
                resetDevices();
                startScanAnimation();
                break;
            default:
                break;
        }
    }

    private void resetProgressImage() {
        // Stops the progress animation and makes the image fully transparent.
        progressImage.clearAnimation();
        progressImage.setAlpha(0.0f);
    }

    private void updateDeviceListArrow() {
        Logger.logDebug(FRAGMENT_TAG, "checkIfShowDeviceListBtn");
        ImageView deviceListArrow = getView().findViewById(R.id.iv_device_list_arrow);
        // The arrow shows only when devicesMap has entries, and its click listener is set again on
        // each call to open the list dialog.
        if (devicesMap.size() > 0) {
            deviceListArrow.setVisibility(View.VISIBLE);
            deviceListArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeviceList();
                }
            });
        } else {
            deviceListArrow.setVisibility(View.GONE);
        }
    }

    private void requestLocationPermission() {
        try {
            // The two location permissions are requested only when coarse location is not yet
            // granted. Any exception is printed and otherwise ignored.
            if (ContextCompat.checkSelfPermission(this.activityDeviceMain, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this.activityDeviceMain, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, REQUEST_CODE_LOCATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestScanPermissions(int requestCode) {
        // From Android 12 (S) on, the Bluetooth scan, connect and advertise runtime permissions
        // are added to the two location permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.requestPermissions(requestCode, true,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE);
        } else {
            this.requestPermissions(requestCode, true, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    public void requestPermissions(int requestCode, boolean showDialog, String... permissions) {

        // Only the permissions are passed on; checkAndRequestPermissions decides whether to ask or
        // to scan at once.
        checkAndRequestPermissions(permissions);

    }

    private void checkAndRequestPermissions(String... permissions) {
        List<String> deniedPermissionList = filterDeniedPermissions(this.getActivity(), permissions);
        // While the system prompt is open, the tip dialog is shown with the coarse-location text,
        // and onPermissionResult dismisses it. Only the denied permissions are launched; when none
        // are denied, the scan restarts right away.
        if (!deniedPermissionList.isEmpty()) {
            permissionDialog.showPermissionTip(Manifest.permission.ACCESS_COARSE_LOCATION);
            this.permissionLauncher.launch(deniedPermissionList.toArray(new String[0]));
        } else {
            this.onPermissionGranted();
        }

    }

    public void onPermissionGranted() {
        restartScan();
    }

    public void onPermissionDenied() {
        showLocationPermissionDialog();
    }

    public void showLocationPermissionDialog() {
        // The dialog cannot be cancelled. Its positive button opens this app's details page in
        // system settings, and any exception from starting that screen is printed.
        new AlertDialog.Builder(getContext(), R.style.Translucent_NoTitle).setMessage("使用蓝牙需要获取定位权限，以正常使用")
                .setCancelable(false)
                .setPositiveButton("去设置", (di, witch) -> {
                    di.dismiss();

                    Intent settingIntent = new Intent();
                    settingIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    settingIntent.setData(Uri.fromParts("package", getContext().getPackageName(), (String) null));

                    try {
                        startActivity(settingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                })
                .setNegativeButton("取消", (di, witch) -> {
                    di.dismiss();
                }).create().show();
    }

}
