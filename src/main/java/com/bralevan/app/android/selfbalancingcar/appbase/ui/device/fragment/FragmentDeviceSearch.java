/*
 * Drives the Bluetooth device search screen, from the permission check and scan animation through
 * the discovered-device display to connecting and leaving the page. The host activity is used both
 * as ActivityDeviceMain and as DeviceManager, and this fragment registers with it between onStart
 * and onStop. Pressing the search button requests permissions. When they are granted, startScan
 * plays a chain of animations, and the start of the progress fade tells the manager to scan.
 * Manager callbacks (onScanStateChange, onDeviceUpdate, onSelectedDeviceChanged) keep deviceMap,
 * the DeviceCircle view, the tip text and the list arrow in step, and scanState decides what the
 * tips and startScan do. Once the chosen device reaches the connected state, startPageChange
 * animates the views away and pops this fragment off the back stack.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.Manifest.permission;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog.DialogForDeviceList;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.DeviceCircle;
import com.umeng.analytics.MobclickAgent;

import permissions.PermissionRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import manager.DeviceManager;

import dialog.PermissionDialog;

import util.AppLog;
import util.ScreenUtils;
import util.ToastUtils;

/**
 * Receives view clicks, taps on device-circle items, device-manager events and selections from the
 * device-list dialog, and routes all of them through the shared deviceMap and scanState.
 */
public class FragmentDeviceSearch extends AbstractFragment implements View.OnClickListener, DeviceManager.DeviceClickListener, DeviceCircle.DeviceCircleListener, DialogForDeviceList.DeviceSelectListener {
    public static final String TAG = "FragmentDeviceSearch";
    public static final int PERMISSION_REQUEST_CODE = 1000;
    /**
     * screenWidth 屏幕宽度
     * screenHeight 屏幕高度
     */
    public int screenWidth, screenHeight;
    /**
     * Radius handed to DeviceCircle, set to 30% of the screen width in initViews.
     */
    public int circleRadius;

    public static final int STATE_IDLE = 0;
    public static final int STATE_SCANNING = 1;
    public static final int STATE_FINISHED = 2;

    public DeviceCircle deviceCircle;//设备列表
    public Button searchLogoButton;
    public Button searchDeviceButton;
    public ImageView translucentCircleImage;
    public ImageView progressImage;
    public ImageView circle03Image;
    public ImageButton closeButton;

    /**
     * Holds one of STATE_IDLE, STATE_SCANNING or STATE_FINISHED. onStart resets it to idle,
     * onScanStateChange moves it to scanning or finished, and startScan moves it from finished
     * back to scanning.
     */
    public int scanState;

    public Animation fadeInAnimation;
    public Animation searchButtonAnimation;
    public Animation circle03Animation;
    public Animation progressFadeAnimation;
    public Animation progressAnimation;
    public Animation circleLineAnimation;

    public ActivityDeviceMain mainActivity;
    public DeviceManager deviceManager;

    /**
     * Devices keyed by address. Its size decides whether the list arrow is shown and which tip
     * appears, and its values fill the device-list dialog.
     */
    public Map<String, DeviceCircle.DeviceItem> deviceMap;//设备列表
    /**
     * Only used in initAvailableDevices to seed DeviceCircle with the already-connected car.
     */
    public List<DeviceCircle.DeviceItem> deviceList;

    /**
     * Refreshed from the manager in onStart and replaced in onSelectedDeviceChanged. cleanDevice
     * and initAvailableDevices keep only this car's entry.
     */
    public SelfBalancingCar selectedCar;

    public FragmentDeviceSearch() {
        deviceMap = new HashMap<>();
        deviceList = new ArrayList<>();
    }

    /**
     * initAvailableDevices 初始化可用设备
     * 如果存在可用设备（已连接设备），将其添加至设备列表中
     */
    public final void initAvailableDevices() {
        AppLog.debug(TAG, "initAvailableDevices");
        // Clearing first means that repeated onStart calls seed the circle with at most one entry.
        // deviceMap is not cleared here, so its earlier entries remain.
        deviceList.clear();
        // State 3 is the value that this fragment also uses to set DeviceItem's connected flag, so
        // only a connected selected car is shown at start.
        if (selectedCar != null && selectedCar.getState() == 3) {
            DeviceCircle.DeviceItem connectedDevice = new DeviceCircle.DeviceItem(selectedCar.getAddress(),
                    selectedCar.getName(),
                    true, selectedCar.getRssi());
            deviceList.add(connectedDevice);
            deviceMap.put(selectedCar.getAddress(), connectedDevice);
        }
        // deviceCircle is assigned in initViews, so this needs onCreateView to have run first,
        // which the fragment lifecycle does before onStart.
        deviceCircle.setDevices(deviceList);
        AppLog.debug(TAG, "mDeviceList.size = " + deviceList.size());
    }


    public final void initListeners() {
        searchLogoButton.setOnClickListener(this);
        searchDeviceButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        deviceCircle.setListener(this);
    }

    /**
     * initViews 初始化视图并设置扫描界面的尺寸
     * 基于屏幕宽度，设置searchLogoButton、searchDeviceButton、translucentCircleImage等元素的尺寸
     * 设置设备圆圈的半径
     */
    public final void initViews(View view) {
        searchLogoButton = view.findViewById(R.id.search_logo_btn);
        searchDeviceButton = view.findViewById(R.id.search_device_btn);
        translucentCircleImage = view.findViewById(R.id.translucent_circle_img);
        progressImage = view.findViewById(R.id.search_device_progress_img);
        circle03Image = view.findViewById(R.id.btn_circle_03);
        circle03Image.setAlpha(0.5f);
        deviceCircle = view.findViewById(R.id.device_circle);
        closeButton = view.findViewById(R.id.ib_close);

        // Sizes scale with screen width. For example, at 1080 px the logo becomes 237 px square
        // (1080 × 0.22 = 237.6, truncated), the search button and translucent circle 432, circle03
        // 540 and the progress ring 864.
        setSquareSize(searchLogoButton, (int) (screenWidth * 0.22));
        setSquareSize(searchDeviceButton, (int) (screenWidth * 0.4));
        setSquareSize(translucentCircleImage, (int) (screenWidth * 0.4));
        setSquareSize(circle03Image, (int) (screenWidth * 0.5));
        setSquareSize(progressImage, (int) (screenWidth * 0.8));

        // At 1080 px width the radius is 324 px, which places devices inside the 864 px progress
        // ring.
        circleRadius = (int) (screenWidth * 0.3);
        deviceCircle.setmRadius(circleRadius);
    }

    /**
     * Invoked from the PermissionRequester subscription. The intro dialog is always dismissed
     * first. A denial only leads to the settings prompt when showDialog is true, and otherwise
     * nothing happens.
     */
    private void onPermissionResult(PermissionDialog dialog, int requestCode, boolean showDialog, Boolean b) throws Throwable {
        dialog.dismiss();
        if (b) {
            // 所有的权限都同意
            onPermissionGranted(requestCode);
        } else {
            // 有一个或多个权限被拒绝
            if (showDialog) {
                // 显示提示对话框
                showPermissionSettingsDialog(requestCode);
            }
        }
    }

    /**
     * 权限已获取后开始扫描。
     *
     * @param requestCode 表示权限请求的标识符
     */
    public final void onPermissionGranted(int requestCode) {
        // requestCode is not used, so every granted request starts a scan.
        startScan();
    }

    /**
     * removeDeviceInformation 移除设备信息
     * 该方法接收一个设备信息，如果其address存在于deviceMap中，则将其从deviceMap中删除。
     *
     * @param masterDeviceDescript 需要被移除的设备信息
     */
    public final void removeDeviceInformation(DeviceCircle.DeviceItem masterDeviceDescript) {
        AppLog.debug(TAG, "removeDeviceInformation");
        if (masterDeviceDescript == null) {
            return;
        }
        //检查deviceMap是否有这个设备
        if (deviceMap.containsKey(masterDeviceDescript.address)) {
            deviceMap.remove(masterDeviceDescript.address);
        }
    }

    /**
     * On API 31 and later, the Bluetooth scan, connect and advertise permissions are requested
     * alongside the location permissions. Older versions request location only.
     */
    public final void requestBluetoothPermissions(int requestCode) {
        if (Build.VERSION.SDK_INT >= 31) {
            checkPermissions(requestCode, true, permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION, permission.BLUETOOTH_SCAN, permission.BLUETOOTH_CONNECT, permission.BLUETOOTH_ADVERTISE);
        } else {
            checkPermissions(requestCode, true, permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
        }
    }

    public void checkPermissions(int requestCode, boolean showDialog, String... permissions) {
        // Below Android M, permissions are granted at install time, so the scan starts at once
        // with no dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 不需要动态权限请求
            onPermissionGranted(requestCode);
        } else {
            final PermissionDialog mPermissionDialog;
            mPermissionDialog = new PermissionDialog(getContext());
            // The explanatory dialog always names coarse location, whichever permissions were
            // passed. It stays on screen until the result callback dismisses it.
            mPermissionDialog.showPermission("android.permission.ACCESS_COARSE_LOCATION");
            // 发起动态权限请求
            new PermissionRequester(this)
                    .request(permissions)
                    .subscribe(b -> {
                        // b is true only when every requested permission was granted.
                        onPermissionResult(mPermissionDialog, requestCode, showDialog, b);
                    });
        }

    }

    /**
     * Requests both location permissions through the activity with PERMISSION_REQUEST_CODE
     * whenever coarse location is missing. onRequestPermissionsResult checks that same code.
     */
    public final void checkLocationPermission() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(mainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mainActivity, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
                }
            } else {
                AppLog.debug(TAG, "Bluetooth permissions available");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void setSquareSize(View view, int width) {
        // New FrameLayout params replace any from the layout, so each view must sit in a
        // FrameLayout and ends up centered with equal width and height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width);
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
    }

    public final void showDeviceList() {
        AppLog.debug(TAG, "showDeviceList");
        // 显示一个对话框，列出可用的蓝牙设备
        ArrayList<DeviceCircle.DeviceItem> deviceItems;
        deviceItems = new ArrayList<>();
        // The values are copied into an ArrayList because the Bundle needs a Serializable
        // collection. The key is named "deviceMap", but it holds a list.
        for (String s : this.deviceMap.keySet()) {
            deviceItems.add(this.deviceMap.get(s));
        }
        DialogForDeviceList dialogForDeviceList = new DialogForDeviceList();
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceMap", deviceItems);
        dialogForDeviceList.setArguments(bundle);
        dialogForDeviceList.show(getFragmentManager(), "DialogForDeviceList");
        // Selections in the dialog come back through onDeviceSelected.
        dialogForDeviceList.setOnclickListener(this);
    }

    public void showPermissionSettingsDialog(int requestCode) {
        // Non-cancelable, so the user must choose either to open settings or to cancel.
        new AlertDialog.Builder(getContext(), R.style.Translucent_NoTitle).setMessage("使用蓝牙需要获取定位权限，以正常使用").setCancelable(false).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI with the app's own package name opens this app's details page in
                // system settings. A failure to launch it is only logged.
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), (String) null);
                intent.setData(uri);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }

    public final void startPageChange() {
        float vHeight;
        // The shift is about 6% of the screen height, upwards. For example, a 1920 px screen gives
        // 1920 × 0.06015625 = 115.5, so the logo moves up by 115.5 px.
        vHeight = 0.0F - screenHeight * 0.06015625F;
        AppLog.debug(TAG, "startPageChange height = " + vHeight);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, vHeight);
        translateAnimation.setDuration(1000);
        // FillAfter keeps the logo in its shifted position rather than snapping back before the
        // fragment is popped.
        translateAnimation.setFillAfter(true);

        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        Animation viewCloseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.device_search_tip);
        getView().findViewById(R.id.ll_logo).startAnimation(translateAnimation);
        getView().findViewById(R.id.ll_search_tip).startAnimation(viewCloseAnimation);
        // The same Animation instance is started on both the tip and the main frame, so both run
        // one shared fade together.
        getView().findViewById(R.id.main_fr).startAnimation(viewCloseAnimation);
        viewCloseAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Leaving the page is tied to the end of the logo translation, so the pop happens
                // after the 1000 ms slide.
                onBackPressed();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * startScanAnimation 开始扫描动画
     * 该方法会开始执行一系列的动画，包括搜索按钮动画、圆圈动画和进度动画，并在进度动画开始时开始扫描设备。
     */
    public final void startScanAnimation() {
        // Each call replaces the listeners on the shared Animation objects rather than adding
        // more. The search button's start sets off four further animations, and the progress
        // fade's start begins the actual scan.
        AppLog.debug(TAG, "startScanAnimation");
        searchLogoButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.search_a));
        // 开始搜索按钮动画
        searchDeviceButton.startAnimation(searchButtonAnimation);
        // 设置搜索按钮动画监听器
        searchButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 开始扫描时，设置圆圈动画和透明度变化
                circle03Image.startAnimation(circleLineAnimation);
                searchLogoButton.startAnimation(fadeInAnimation);
                translucentCircleImage.startAnimation(circle03Animation);
                progressImage.startAnimation(progressFadeAnimation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后隐藏搜索按钮，并执行背景进度动画
                searchDeviceButton.setVisibility(View.GONE);
                // Runs once the button animation ends, so the linear progress animation only
                // follows the intro effects.
                startProgressAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // 设置扫描线动画监听器
        circleLineAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 开始扫描时，设置圆圈透明度为1
                circle03Image.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后，保持扫描线位置
                circleLineAnimation.setFillAfter(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // 设置淡入动画监听器
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 开始扫描时，设置搜索按钮透明度为1
                searchLogoButton.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // 设置圆圈动画监听器
        circle03Animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 开始扫描时，设置透明圆圈透明度为0.5
                translucentCircleImage.setAlpha(0.5f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后，保持扫描圆圈位置
                circle03Animation.setFillAfter(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // 设置进度动画监听器
        progressFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 开始扫描时，设置进度动画透明度为1
                progressImage.setAlpha(1f);
                // 开始扫描设备
                mainActivity.onSearchStart();
                // The scan starts here, when the progress fade begins, rather than when startScan
                // is called. scanState changes only when the manager reports back through
                // onScanStateChange.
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

    public final void startProgressAnimation() {
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // A linear interpolator gives the progress image a constant speed and replaces whatever
        // the XML defined.
        progressAnimation.setInterpolator(linearInterpolator);
        progressImage.startAnimation(progressAnimation);
    }

    /**
     * updateSearchConnectTips 更新搜索状态
     * 根据当前扫描状态，更新searchTips 设置适当的提示
     */
    public final void updateSearchConnectTips() {
        AppLog.debug(TAG, "updateSearchConnectTips");
        TextView tips = getView().findViewById(R.id.gistTv);
        // The tip depends on both scanState and whether deviceMap has entries. Any other scanState
        // value leaves the text unchanged.
        switch (scanState) {
            case STATE_IDLE:
                tips.setText(R.string.search_tips_default);
                break;
            case STATE_SCANNING:
                if (this.deviceMap.size() > 0) {
                    tips.setText(R.string.search_tips_search_yes);
                } else {
                    tips.setText(R.string.search_tips_searching);
                }
                break;
            case STATE_FINISHED:
                // 已发现设备时，无需更新提示
                if (this.deviceMap.size() > 0) {
                    // With devices found, the finished state keeps the previous scanning tip and
                    // leaves the progress animation running.
                    return;
                }
                tips.setText(R.string.search_tips_search_no);
                searchLogoButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.search_x));
                stopProgressAnimation();
                break;
        }

    }

    @Override
    public void onDeviceSelected(String deviceId) {
        // Has the same rule as onDeviceClick: tapping the already-selected car while it is in
        // state 3 leaves the page, and any other device starts a connection by address.
        if (this.deviceManager.getSelectedDevice() != null && this.deviceManager.getSelectedDevice().getAddress().equals(deviceId) && this.deviceManager.getSelectedDevice().getState() == 3) {
            startPageChange();
        } else {
            deviceManager.connect(deviceId);
            AppLog.info(TAG, "onClick device");
        }
    }

    @Override
    public void onDeviceClick(DeviceCircle.DeviceItem deviceItem) {
        // Reports the "car_click_connect" analytics event on every tap, before deciding what to
        // do.
        MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "car_click_connect");
        SelfBalancingCar car = deviceManager.getSelectedDevice();
        // The car returned by the manager is checked for null because nothing may be selected yet.
        if (car != null && car.getAddress().equals(deviceItem.address) && car.getState() == 3) {
            startPageChange();
        } else {
            deviceManager.connect(deviceItem.address);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onScanStateChange(boolean b) {
        AppLog.debug(TAG, "onScanStateChange started=" + b);
        if (b) {
            // Only the scanning state is set here, and the tips are refreshed at the end.
            scanState = STATE_SCANNING;
        } else {
            // The check uses the manager's own device map rather than deviceMap, so the failure
            // icon appears only when the manager found nothing at all.
            if (deviceManager.getDevices().size() == 0) {
                searchLogoButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.search_x));
                stopProgressAnimation();
            }
            scanState = STATE_FINISHED;
        }
        updateSearchConnectTips();
    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar selfBalancingCar) {
        AppLog.debug(TAG, "onSelectedDeviceChanged");
        if (selfBalancingCar == null) {
            return;
        }
        selectedCar = selfBalancingCar;
        // The newly selected car is stored as connected, replacing any earlier entry for its
        // address.
        deviceMap.put(selectedCar.getAddress(), new DeviceCircle.DeviceItem(selectedCar.getAddress(), selectedCar.getName(), true, selectedCar.getRssi()));

        // put on a key that already exists replaces the value without a structural change, so the
        // keySet iteration is not disturbed. For example, if car A was connected and B is now
        // selected, A's entry is rebuilt as disconnected and the circle is updated.
        for (String s : deviceMap.keySet()) {
            if (deviceMap.get(s).connected && !s.equals(selectedCar.getAddress())) {
                SelfBalancingCar previousCar = deviceManager.getDevices().get(s);
                DeviceCircle.DeviceItem deviceItem;
                // The signal strength is taken from the manager's current record for that address,
                // falling back to the new car's value when the manager no longer has it.
                deviceItem = new DeviceCircle.DeviceItem(deviceMap.get(s).address, deviceMap.get(s).name, false, previousCar != null ? previousCar.getRssi() : selfBalancingCar.getRssi());
                deviceMap.put(deviceItem.address, deviceItem);
                deviceCircle.updateDevice(deviceMap.get(s));
            }
        }
        // The new entry can make the map non-empty, so the arrow's visibility is re-evaluated.
        checkIfShowDeviceListBtn();
    }

    @Override
    public void onDeviceUpdate(SelfBalancingCar device, int state, Object obj) {
        AppLog.debug(TAG, "onDeviceUpdate");
        // Devices without an address or a name are ignored, so they never reach the circle or the
        // map.
        if (device == null || TextUtils.isEmpty(device.getAddress()) || TextUtils.isEmpty(device.getName())) {
            return;
        }

        DeviceCircle.DeviceItem masterDeviceBean = new DeviceCircle.DeviceItem(device.getAddress(), device.getName(), device.getState() == 3, device.getRssi());
        // For any state except 10000, only the circle is refreshed. With 10000, obj must be an
        // Integer giving the new device state, and it is unboxed for the switch.
        if (state != 10000) {
            deviceCircle.updateDevice(masterDeviceBean);
        } else {
            // obj 为设备的新状态
            switch ((int) obj) {
                // New state 0 removes the device from both the circle and the map. 1 updates both,
                // and 3 also shows the success icon and leaves the page. Other values change
                // neither the circle nor the map.
                case 0:
                    deviceCircle.removeDevice(device.getAddress());
                    removeDeviceInformation(masterDeviceBean);
                    break;
                case 1:
                    deviceCircle.updateDevice(masterDeviceBean);
                    addDeviceInformation(masterDeviceBean);
                    break;
                case 3:
                    searchLogoButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.icon_scan_success));
                    addDeviceInformation(masterDeviceBean);
                    startPageChange();
                    break;
            }
        }
        // Both the arrow and the tips are refreshed after every accepted update, because the map
        // size may have changed.
        checkIfShowDeviceListBtn();
        // 更新搜索状态
        updateSearchConnectTips();
    }

    @Override
    public boolean onBackPressed() {
        // Pops the back stack directly and reports the press as handled.
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closing starts the exit animation, stops the progress ring and prunes the device display
        // down to the selected car.
        if (id == R.id.ib_close) {
            startPageChange();
            stopProgressAnimation();
            cleanDevice();
        } else if (id == R.id.search_logo_btn) {
            // The logo button calls startScan directly, without the permission request used by the
            // search button.
            startScan();
        } else if (id == R.id.search_device_btn) {
            // Request code 200 is passed along, but onPermissionGranted ignores it.
            requestBluetoothPermissions(200);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_search, container, false);
        // The screen size must be read before initViews, because all view sizes and the circle
        // radius derive from it.
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        initViews(view);
        initListeners();
        initAnimations(getContext());
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, so a denial of the coarse permission alone triggers
        // the toast.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.show(R.string.turn_on_permissions);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment becomes visible, it starts again from the idle state.
        scanState = STATE_IDLE;
        mainActivity = (ActivityDeviceMain) getActivity();
        //注册监听
        this.deviceManager = (DeviceManager) getActivity();
        deviceManager.addListener(this);
        selectedCar = deviceManager.getSelectedDevice();

        //初始化可用设备
        initAvailableDevices();
        // This runs after initAvailableDevices so the arrow reflects the map as it stands at
        // start.
        checkIfShowDeviceListBtn();
        //更新搜索提示
        updateSearchConnectTips();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tells the activity to stop searching, to match the onSearchStart call made when the scan
        // animation began.
        mainActivity.onSearchStop();
        this.deviceManager.removeListener(this);
    }

    public final void initAnimations(Context context) {
        // Loaded once per view creation, these Animation objects are then reused by every
        // startScanAnimation call.
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.divice_search_01);
        searchButtonAnimation = AnimationUtils.loadAnimation(context, R.anim.device_search_02);
        circle03Animation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_from_0_to_5);
        progressFadeAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_from_0_to_1);
        progressAnimation = AnimationUtils.loadAnimation(context, R.anim.divice_search_04);
        circleLineAnimation = AnimationUtils.loadAnimation(context, R.anim.device_search_circle_line);
    }

    /**
     * addDeviceInformation 添加设备描述
     * 判断deviceItem是否为null。如果不是，将deviceItem的地址作为键，deviceItem作为值，
     * 使用put方法将其存入deviceMap中。
     *
     * @param deviceItem 包含有关设备信息的对象
     */
    public final void addDeviceInformation(DeviceCircle.DeviceItem deviceItem) {
        // The remove followed by put leaves exactly one entry for the address, holding the newest
        // item. A null item is ignored.
        AppLog.debug(TAG, "addDeviceInformation");
        //检查deviceItem是否为null
        if (deviceItem == null) {
            return;
        }
        //从map中删除设备
        deviceMap.remove(deviceItem.address);
        //将新的deviceItem添加到map中
        deviceMap.put(deviceItem.address, deviceItem);
    }

    /**
     * checkIfShowDeviceListBtn 检查是否显示设备列表按钮
     * 该方法检查设备列表的状态，如果列表为空，则不显示图标。
     * 如果列表不为空，则显示图标并设置点击事件，以显示设备列表
     */
    public final void checkIfShowDeviceListBtn() {
        // A new click listener is attached each time the map is non-empty, and it opens the dialog
        // built from the current map.
        AppLog.debug(TAG, "checkIfShowDeviceListBtn");
        // 查找并配置设备列表的箭头图标
        ImageView deviceListImage = getView().findViewById(R.id.iv_device_list_arrow);
        if (deviceMap.size() > 0) {
            // 如果设备列表不为空，则显示箭头图标
            deviceListImage.setVisibility(View.VISIBLE);
            // 设置点击事件以显示设备列表
            deviceListImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 显示设备列表
                    showDeviceList();
                }
            });
        } else {
            // 如果设备列表为空， 则不显示设备列表按钮
            deviceListImage.setVisibility(View.GONE);
        }
    }

    /**
     * cleanDevice 清理设备
     * 该方法清空设备表，并遍历已发现的设备，针对每个设备进行以下操作：
     * <p>
     * 如果当前车辆对象为空，则从设备圆圈中移除设备。
     * 如果车辆对象不等于指定设备，则从设备圆圈中移除设备。
     * 如果车辆对象等于指定设备，则将车辆信息添加到设备表中。
     */
    public final void cleanDevice() {
        // The DeviceCircle count and deviceMap are reset before being rebuilt. For example, with
        // manager devices A, B and C and B selected, A and C are removed from the circle, the
        // count becomes 1 and the map holds only B.
        AppLog.debug(TAG, "cleanDevice");
        //重置设备计数
        deviceCircle.deviceCount = 0;
        deviceMap.clear();
        //遍历设备列表
        for (Map.Entry<String, SelfBalancingCar> entry : deviceManager.getDevices().entrySet()) {
            DeviceCircle.DeviceItem deviceItem;
            // 如果当前车辆为空，则从设备圆圈中移除该设备
            if (selectedCar == null) {
                // With no selected car, every device the manager knows about is removed from the
                // circle and the map stays empty.
                deviceCircle.removeDevice(entry.getKey());
            }
            if (selectedCar != null) {
                //如果车辆对象不等于指定设备，则从设备圆圈中移除该设备
                if (!selectedCar.getAddress().equals(entry.getKey())) {
                    // Any device other than the selected car is removed, and the loop moves on
                    // without adding it to the map.
                    deviceCircle.removeDevice(entry.getKey());
                    continue;
                }
                //如果车辆对象等于指定设备，则将车辆信息添加到设备表中
                deviceCircle.deviceCount++;
                // The entry is rebuilt from selectedCar, so its connected flag follows that car's
                // current state.
                deviceItem = new DeviceCircle.DeviceItem(selectedCar.getAddress(), selectedCar.getName(), selectedCar.getState() == 3, selectedCar.getRssi());
                deviceMap.put(entry.getKey(), deviceItem);
            }
        }
    }

    public final void stopProgressAnimation() {
        // Clearing the animation and setting alpha to 0 hides the ring completely, since a
        // fill-after fade would otherwise keep it visible.
        progressImage.clearAnimation();
        progressImage.setAlpha(0);
    }

    /**
     * startScan 扫描设备方法
     * 根据当前扫描状态进行相应的操作：
     * 1. 如果当前状态为空闲状态，则清除界面上的动画效果，清空已发现设备的列表，开始扫描蓝牙设备。
     * 2. 如果当前状态为扫描完成，则重置状态为扫描中，清除界面上的动画效果，清空已发现设备的列表，开始扫描蓝牙设备。
     */
    public final void startScan() {
        // 根据不同的扫描状态执行相应的操作
        switch (scanState) {
            // From idle, the scan animation starts and scanState stays idle until the manager
            // calls onScanStateChange. While scanning, a call does nothing.
            case STATE_IDLE:
                // 在空闲状态下，清除界面动画效果，清空设备列表，开始扫描蓝牙设备
                stopProgressAnimation();
                cleanDevice();
                startScanAnimation();
                break;
            case STATE_FINISHED:
                // 在扫描完成状态下，重置状态为扫描中，清除界面动画效果，清空设备列表，开始扫描蓝牙设备
                scanState = STATE_SCANNING;
                stopProgressAnimation();
                cleanDevice();
                // The search button was hidden when the previous animation ended, so it must be
                // shown again for the button animation to play.
                searchDeviceButton.setVisibility(View.VISIBLE);
                startScanAnimation();
                break;
        }
    }
}
