/*
 * An activity that shows an AMap map and draws the rider's GPS path on it as a red line, while
 * also tracking the selected car's speed and battery from device callbacks. onCreate builds the
 * views and calls initMap, which registers this class as the map's location source, so the map
 * calls activate to start an AMap location client. Each valid fix goes to onLocationChanged, which
 * moves the location dot and adds a track point when the fix passes a time gap and a distance gap;
 * redrawTrack then redraws the whole line. onStart and onStop register and unregister with the
 * DeviceManager, and onDeviceUpdated keeps speed, lastSpeed, batteryLevel and isRiding current,
 * passing raw speeds through adjustSpeed.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.LockInfo;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import app.device.control.DeviceManager;

import app.util.Logger;

/**
 * 骑行轨迹界面
 */
public class FragmentMainDeviceCyclingTrack extends AbstractAppCompatActivity
        implements LocationSource, AMapLocationListener, DeviceManager.DeviceStateListener {


    public static final String TAG = "FragmentMainDeviceCyclingTrack";



    /*高德地图*/
    public MapView mapView;
    public AMap map;
    public TextView titleText;
    public View backButton;
    public TextView errorText;
    /*定位相关*/
    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption;
    public LocationSource.OnLocationChangedListener locationListener;
    /**
     * Minimum gap between fixes that onLocationChanged considers for the track; getMaxDistance
     * also uses it as the time span, in seconds after dividing by 1000.
     */
    public static final int LOCATION_INTERVAL_MS = 2 * 1000;

    /**
     * Multiplier from km/h to m/s: 1000/3600 is about 0.2778, so 18 km/h becomes 5 m/s.
     */
    public static final float KMH_TO_MS = 1000 / 3600f;
    public float speed;
    /**
     * Wall-clock time of the last fix that passed the interval check; deactivate sets it to 0, so
     * the first fix after a restart always passes.
     */
    public long lastUpdateTime;
    /**
     * Last point actually added to the track; null means the next fix is added with no distance
     * check.
     */
    public AMapLocation lastLocation;
    /**
     * Holds every track point; it is created in initMap, and deactivate leaves it unchanged, so
     * points from before a pause stay in the line.
     */
    public PolylineOptions polylineOptions;
    public Polyline trackLine;

    /*车相关*/
    public SelfBalancingCar car;
    public float lastSpeed;
    public float batteryLevel;
    /**
     * Set from whether the car's state id equals 3, in onStart and on flag 10000.
     */
    public boolean isRiding;
    public boolean isTracking;
    public DeviceManager carManager;

    public FragmentMainDeviceCyclingTrack() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_map);
        //找到activity显示的view
        backButton = findViewById(R.id.action_bar_button_back);
        titleText = findViewById(R.id.action_bar_title);
        mapView = (MapView) findViewById(R.id.map_view);
        // The map view gets the saved state before initMap reads the map from it.
        mapView.onCreate(savedInstanceState);
        errorText = findViewById(R.id.errorText);
        //添加返回键监听事件
        backButton.setOnClickListener(new BackClickListener());

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields null, which the title shows as empty text.
            String title = intent.getStringExtra("titleName");
            titleText.setText(title);
        }

        initMap();
        // Read from a static field of ActivityDeviceMain; if it is null here, onStart and onStop
        // skip all car handling.
        carManager = ActivityDeviceMain.deviceManager;

    }

    public void onDestroy() {
        super.onDestroy();
        // locationClient is usually already null here, because onPause has called deactivate.
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client; onResume only resumes the map view, so a new
        // client is created only when activate runs again.
        deactivate();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the car is in state 3, it is asked to refresh and its current values are copied;
        // otherwise all readings are zeroed. If carManager is null, the fields keep their old
        // values.
        if (carManager != null) {
            carManager.registerListener(this);
            car = carManager.getSelectedDevice();
            if (car != null && car.getStateId() == 3) {
                car.setPageRefresh(true);
                lastSpeed = car.getLastSpeed();
                batteryLevel = car.getBatteryPercent();
                isRiding = true;
                speed = adjustSpeed(car.getSpeed());
            } else {
                isRiding = false;
                lastSpeed = 0;
                batteryLevel = 0;
                speed = 0;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (carManager != null) {
            carManager.unregisterListener(this);
            if (car != null) {
                // Stops updates on whichever car is current now, which onSelectedDeviceChanged may have
                // swapped since onStart.
                car.setPageRefresh(false);
            }
        }
    }

    /**
     * Finishes the activity only when the clicked view is the action-bar back button.
     */
    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action_bar_button_back) {
                FragmentMainDeviceCyclingTrack.this.finish();
            }
        }
    }


    /**
     * 初始化地图
     */
    public final void initMap() {
        // Runs only once, because map stays set; onLocationChanged relies on the polylineOptions
        // created here.
        if (map == null) {
            map = mapView.getMap();
            /*更新地图的状态*/
            map.moveCamera(CameraUpdateFactory.zoomTo(18f));
            /*配置定位蓝点*/
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));

            int strokeColor = getResources().getColor(R.color.map_stroke);
            int fillColor = getResources().getColor(R.color.map_solid);
            //定位点周围区域的颜色
            myLocationStyle.strokeColor(strokeColor);
            myLocationStyle.radiusFillColor(fillColor);
            myLocationStyle.strokeWidth(1);

            map.setMyLocationStyle(myLocationStyle);
            // Makes the map call activate and deactivate on this class.
            map.setLocationSource(this);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setMyLocationEnabled(true);
            if (ApplicationMain.isChinese(ApplicationMain.getInstance())) {
                map.setMapLanguage("zh_cn");
            } else {
                map.setMapLanguage("en");
            }
            polylineOptions = new PolylineOptions().color(Color.RED);
        }
    }


    /**
     * 激活定位
     **/
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Stores the map's callback so fixes can be forwarded to it. A client is created only when
        // none exists; if creating it throws, locationClient stays null and the next activate
        // tries again.
        locationListener = listener;
        if (locationClient == null) {
            try {
                locationClient = new AMapLocationClient(this);
                locationOption = new AMapLocationClientOption();
                // 设置定位监听
                locationClient.setLocationListener(this);
                // 设置为高精度定位模式
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // 设置定位参数
                locationClient.setLocationOption(locationOption);
                // 开始定位
                locationClient.startLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止定位
     **/
    @Override
    public void deactivate() {
        // Also clears lastLocation and lastUpdateTime, so the first fix after a restart is added
        // to the existing line and resets the zoom to 18.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
        lastLocation = null;
        lastUpdateTime = 0;
    }


    @Override
    public void onScanningChanged(boolean success) {

    }


    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar device) {
        // Later onDeviceUpdated calls act only for this device; onStop turns off page refresh for
        // it.
        car = device;
        if (car != null) car.setPageRefresh(true);
    }

    @Override
    public void onDeviceUpdated(SelfBalancingCar device, int flag, Object value) {
        // Updates from any other device are ignored, compared by reference. value must box the
        // type each case casts it to, or the cast throws; a null value fails on unboxing.
        if (device != car) return;
        switch (flag) {
            case 10000:
                isRiding = car.getStateId() == 3;
                speed = 0;
                lastSpeed = 0;
                break;
            case 10223:
                speed = adjustSpeed(car.getSpeed());
                break;
            case 10210:
                speed = adjustSpeed((Float) value);
                break;
            case 10227:
                if ((boolean) value) {
                    // Assigned right to left: batteryLevel becomes 0, then lastSpeed, then speed.
                    speed = lastSpeed = batteryLevel = 0;
                }
                break;
            case 10208:
                lastSpeed = (float) value;
                break;
            case 10207:
                batteryLevel = (int) value;
                speed = adjustSpeed(car.getSpeed());
                break;
            default:
                break;
        }
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Logger.debug(TAG, "----onLocationChanged----");
        // Only fixes whose getErrorCode() is 0 reach the map and the track; any other value is logged
        // as an error code with getErrorInfo().
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // Every valid fix moves the location dot, even when the checks below skip it for the
            // track.
            locationListener.onLocationChanged(aMapLocation);
            errorText.setVisibility(View.GONE);
            long currentMillis = System.currentTimeMillis();
            // The time is recorded even when the distance check then rejects the point. For
            // example, with the last recorded time at 10000, a fix at 11500 is skipped, while one
            // at 12100 is considered and sets the time to 12100.
            if (currentMillis - lastUpdateTime > LOCATION_INTERVAL_MS) {
                lastUpdateTime = currentMillis;
                if (lastLocation == null) {
                    // First fix since start or deactivate: added without a distance check, and the
                    // camera zoom is reset.
                    polylineOptions.add(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                    redrawTrack();
                    lastLocation = aMapLocation;
                    map.moveCamera(CameraUpdateFactory.zoomTo(18f));
                } else {
                    LatLng lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    float distance = AMapUtils.calculateLineDistance(
                            new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()),
                            lastLatLng
                    );
                    float maxDistance = getMaxDistance();
                    // Distance is in metres from the last plotted point. lastLocation advances
                    // only when a point is added, so slow drift builds up until it exceeds 10 m.
                    if (distance > 10) { //maxDistance只用于日志
                        polylineOptions.add(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                        redrawTrack();
                        lastLocation = aMapLocation;
                    }
                    Logger.debug(TAG, "distance:" + distance + ";maxDistance:" + maxDistance);
                }
            }
        } else if (aMapLocation != null) {
            //显示错误码和错误信息
            Logger.error(TAG, "location failed," + "errorCode" + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
        } else {
            Logger.error(TAG, "onLocationChanged aMapLocation is null");
        }
    }

    /**
     * Each call adds a new line built from all points in polylineOptions. Only the newest handle
     * is kept in trackLine, and the old one goes to remove() first.
     */
    public final void redrawTrack() {
        // Removing the old line first keeps a single line on the map.
        if (trackLine != null) {
            trackLine.remove();
        }
        trackLine = map.addPolyline(polylineOptions);
    }

    public final float getMaxDistance() { //运动距离=速度时间
        // km/h times 2 s times 0.2778 gives metres: 18 km/h gives 18 × 2 × 0.2778 = 10.0 m. A
        // speed of -1 from adjustSpeed gives about -0.56.
        return speed * (LOCATION_INTERVAL_MS / (float) 1000) * KMH_TO_MS;
    }

    public final float adjustSpeed(float speedInput) {
        // Preferences are read on every call; an unknown stored name makes valueOf throw
        // IllegalArgumentException.
        String typeName = getSharedPreferences("app.conf", Context.MODE_PRIVATE)
                .getString("show_speed_adjustment_feature",
                        LockInfo.ModelFamily.TYPE_1.name());
        LockInfo.ModelFamily speedAdjustment = LockInfo.ModelFamily.valueOf(typeName);
        // TYPE_1 returns the input unchanged. TYPE_2 adds 5 below 16 (10 becomes 15) and returns
        // 34 from 16 up. Any other family returns -1.
        if (speedAdjustment != LockInfo.ModelFamily.TYPE_1) {
            if (speedAdjustment == LockInfo.ModelFamily.TYPE_2 && speedInput < 16) {
                float realSpeed = speedInput + 5;
                return realSpeed;
            } else if (speedAdjustment == LockInfo.ModelFamily.TYPE_2 && speedInput >= 16) {
                float realSpeed = 34;
                return realSpeed;
            }
            return -1;
        }
        return speedInput;
    }
}
