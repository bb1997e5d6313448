/*
 * Runs as a bound service that keeps the known self-balancing cars in a map keyed by Bluetooth
 * address. onCreate loads saved cars from CarDatabase, sets up a BLE scanner filtered to three
 * service UUIDs, and registers a receiver for adapter on/off and bond changes. Scan results add or
 * update cars, and car events persist the car back to the database and are forwarded to registered
 * LedCarListeners. Scanning runs only while Bluetooth is on and a client has requested it. Clients
 * reach the instance through LocalBinder and drive it with startScan, stopScan, pause, resume and
 * removeCar.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import ble.BleUuids;
import app.ble.device.BleDevice;
import ble.BleScanner;
import ble.RestartableBleScanner;
import app.bluetooth.BluetoothUtils;
import app.bluetooth.PasswordDeviceSettings;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.umeng.analytics.MobclickAgent;

import db.CarDatabase;
import db.CarRecord;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

import scheduler.android.AndroidSchedulers;

import app.bluetooth2.GattConnection;

import led.LedCarListener;

import rx.subscriptions.CompositeSubscription;

import app.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class SelfBalancingCarService extends Service implements BleDevice.BleDeviceListener, BleScanner.ScanListener {
    public static final String TAG = "SelfBalancingCarService";
    /**
     * Created in initCars and closed in onDestroy.
     */
    public CarDatabase carDatabase;

    public final IBinder binder = new LocalBinder();

    public BleScanner scanner;
    /**
     * Keyed by Bluetooth address and filled by both loadCars and onDeviceFound. A put with an
     * existing address replaces that car.
     */
    public HashMap<String, SelfBalancingCar> cars;

    /**
     * scanRequested and bluetoothEnabled together gate scanning, because startScanIfReady starts
     * the scanner only when both are true.
     */
    public boolean scanRequested;
    public boolean bluetoothEnabled;

    /**
     * Every access synchronizes on the list itself. The notify methods call the listeners while
     * holding that lock.
     */
    public ArrayList<LedCarListener> listeners = new ArrayList<LedCarListener>();

    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(TAG, "onReceive(" + context + ", " + intent + ")");
            if (intent == null) {
                Logger.logNotice(TAG, "intent is null");
                return;
            }

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                if (null == intent.getExtras()) {
                    return;
                }
                // A missing extra defaults to Integer.MIN_VALUE and falls to the default case, as
                // do the transitional turning-on and turning-off states.
                final int state = intent.getExtras().getInt(
                        BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        setBluetoothState(true);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        setBluetoothState(false);
                        break;
                    default:
                        break;
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
                    .equals(intent.getAction())) {
                final BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    Logger.logNotice(TAG, "device is null");
                    return;
                }
                // Bond changes for devices not in the map are ignored.
                SelfBalancingCar car = cars.get(device.getAddress());
                if (car == null) {
                    Logger.logDebug(TAG, "no mapped car found");
                    return;
                }
                // Defaults to BOND_NONE when the extra is missing.
                int nowBondState = intent.getIntExtra(
                        BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.BOND_NONE);
                car.onBondStateChanged(nowBondState);
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public void onDeviceFound(BluetoothDevice device, UUID serviceUuid, int rssi) {

        // A known address only updates that car's UUID and scan data. A new one gets a
        // GattConnection bound to the device, is added and announced to listeners, and sets the
        // have_connected flag. It is written to the database only later, when a car event triggers
        // persistCar.
        if (cars.containsKey(device.getAddress())) {
            SelfBalancingCar car = cars.get(device.getAddress());
            car.setUuid(serviceUuid);
            car.onScanned(device, rssi);
        } else {
            SelfBalancingCar car = new SelfBalancingCar(this, device, rssi, true,
                    null, serviceUuid);
            car.setListener(this);
            GattConnection connector = new GattConnection(this);
            connector.setDevice(device);
            car.setConnector(connector);
            cars.put(car.getAddress(), car);
            notifyCarAdded(car);
            markHaveConnected();
        }
    }

    /**
     * Every event reaches the listeners, and the case numbers listed below also queue a database
     * save first.
     */
    @Override
    public void onEvent(BleDevice device, int what, Object arg) {
        Logger.logDebug(TAG, "onEvent(" + device + ", " + what + ", " + arg + ")");
        SelfBalancingCar car = (SelfBalancingCar) device;
        switch (what) {
            case 10000: {
                // state change event, arg holds the new state (0 = unavailable)
                final int state = ((Integer) arg).intValue();
                // State 0 is only logged. The unconditional persistCar after this if/else then
                // runs for every state, so state 3 on a car not yet update-enabled queues two
                // saves.
                if (state == 0) {
                    Logger.logDebug(TAG, "device UnavailableState");
                } else if (state == 3 && !car.isUpdateEnabled()) {
                    persistCar(car);
                    Logger.logDebug(TAG, "save device to db");
                }
                persistCar(car);
                Logger.logDebug(TAG, "update device name to local db");
                break;
            }
            case 10001:
            case 10002:
            case 10003:
            case 10009:
                persistCar(car);
                Logger.logDebug(TAG, "update device name to local db");
                break;
            default:
                break;
        }
        notifyCarEvent(car, what, arg);
    }


    /**
     * The save runs on the IO scheduler and the result is delivered on the main thread. A null
     * record emits false, and errors are only printed. The returned Subscription is kept by
     * persistCar in subscriptions so onDestroy can unsubscribe it.
     */
    public final Subscription saveRecord(final CarRecord record) {

        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> observer) {
                try {
                    if (record != null) {

                        carDatabase.save(record);
                        observer.onNext(true);
                    } else {
                        observer.onNext(false);
                    }
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onNext(Boolean success) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Returns a copy, so changing the list leaves the map untouched. The order follows HashMap
     * iteration and is unspecified.
     */
    public List<SelfBalancingCar> getCarList() {
        List<SelfBalancingCar> list = new ArrayList<SelfBalancingCar>();
        list.addAll(cars.values());
        return list;
    }

    public final void notifyCarAdded(SelfBalancingCar car) {
        synchronized (listeners) {
            for (LedCarListener listener : listeners) {
                listener.onCarChanged(car);
            }
        }
    }

    public final void notifyCarEvent(SelfBalancingCar car, int what, Object arg) {
        synchronized (listeners) {
            for (LedCarListener listener : listeners) {
                listener.onCarEvent(car, what, arg);
            }
        }
    }

    public CompositeSubscription subscriptions;

    /**
     * Records load on the IO scheduler, and cars are created on the main thread. Loaded cars get a
     * connector with no device set, and listeners are not notified. This adds to subscriptions, so
     * subscriptions must exist before this is called.
     */
    public final void loadCars(final CarDatabase database) {
        Subscription rxSubscription = Observable.create(new Observable.OnSubscribe<List<CarRecord>>() {
            @Override
            public void call(Subscriber<? super List<CarRecord>> observer) {
                try {
                    observer.onNext(database.loadRecords());
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<CarRecord>>() {
                    @Override
                    public void onNext(List<CarRecord> records) {

                        if (records != null && !records.isEmpty()) {
                            for (CarRecord record : records) {
                                SelfBalancingCar car = new SelfBalancingCar(
                                        SelfBalancingCarService.this, record.name,
                                        record.address,
                                        null);
                                car.setListener(SelfBalancingCarService.this);
                                car.setConnector(new GattConnection(
                                        SelfBalancingCarService.this));
                                // This replaces any car with the same address that onDeviceFound
                                // added before loading finished.
                                cars.put(car.getAddress(), car);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onCompleted() {
                    }
                });

        subscriptions.add(rxSubscription);

    }

    public void addCarListener(LedCarListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Acts only on an actual change. Turning on starts a scan if one was requested. Turning off
     * pauses the scanner and tells each car.
     */
    public final void setBluetoothState(boolean state) {
        Logger.logDebug(TAG, "setBluetoothState(" + state + ")");
        if (bluetoothEnabled != state) {
            bluetoothEnabled = state;
            if (bluetoothEnabled) {
                startScanIfReady();
            } else {
                scanner.pauseScanning();
                Collection<SelfBalancingCar> cars = this.cars.values();
                for (SelfBalancingCar car : cars) {
                    car.onBleStateChanged(false);
                }
            }
        }
    }

    /**
     * The scanner reports only devices advertising one of these three service UUIDs.
     */
    public final void initScanner() {
        scanner = new RestartableBleScanner(this);
        scanner.setListener(this);
        List<UUID> supportedUuids = new ArrayList<UUID>();
        supportedUuids.add(BleUuids.SERVICE_UUID);
        supportedUuids.add(BleUuids.DEVICE_SERVICE_UUID);
        supportedUuids.add(BleUuids.OAD_SERVICE_UUID);
        scanner.setFilterUuids(supportedUuids);
    }

    /**
     * An unknown car, or a call before initCars, does nothing. Otherwise the car is disconnected,
     * unmapped and deleted from the database.
     */
    public void removeCar(SelfBalancingCar car) {
        if (cars != null && cars.containsKey(car.getAddress())) {
            car.disconnect();
            cars.remove(car.getAddress());
            deleteCar(car);
        }
    }

    /**
     * Remembers that bonding may be skipped, so the next connection of the car goes without it.
     */
    public void reduceSecurityLevel(SelfBalancingCar car) {
        Logger.logDebug(TAG, "reduceSecurityLevel(" + car + ")");
        // The flag is stored for the whole app, not per car. The car argument is only logged.
        PasswordDeviceSettings.setReduceSecurityLevel(this, true);
    }

    public void removeCarListener(LedCarListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.logDebug(TAG, "onCreate()");
        // subscriptions is created first because initCars leads to loadCars adding to it. The
        // scanner is created before the receiver is registered because the receiver's
        // setBluetoothState uses it.
        subscriptions = new CompositeSubscription();
        initCars();
        initScanner();
        registerBluetoothReceiver();
        bluetoothEnabled = BluetoothUtils.isBluetoothEnabled(this);
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "onDestroy()");
        unregisterBluetoothReceiver();
        scanner.stopScanning();
        // Each car is destroyed before the pending subscriptions are cancelled and the database is
        // closed.
        for (SelfBalancingCar car : cars.values()) {
            car.destroy();
        }
        if (subscriptions != null)
            subscriptions.unsubscribe();
        carDatabase.close();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(TAG, "onStartCommand(" + intent + ", " + flags + ", " + startId + ")");
        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    public final void initCars() {
        cars = new HashMap<String, SelfBalancingCar>();
        carDatabase = new CarDatabase(this);
        loadCars(carDatabase);
    }

    public final void deleteCar(SelfBalancingCar car) {
        // Deletes using a record rebuilt from the car's current name and address.
        CarRecord carRecord = new CarRecord(car.getName(), car.getAddress());
        carDatabase.delete(carRecord);
    }

    public void pause() {

        // scanRequested is left as it was, so resume() restarts the scan if a client had asked for
        // one.
        scanner.pauseScanning();
        for (SelfBalancingCar car : cars.values()) {
            car.pause();
        }
    }

    /**
     * Also sets update-enabled, so later state-3 events skip the extra save in onEvent.
     */
    public final void persistCar(SelfBalancingCar car) {
        // Each call queues a new save and adds its subscription to the composite.
        CarRecord carRecord = new CarRecord(car.getName(),
                car.getAddress());

        subscriptions.add(saveRecord(carRecord));
        car.setUpdateEnabled(true);

    }

    public final void registerBluetoothReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Paired with unregisterBluetoothReceiver in onDestroy.
        registerReceiver(bluetoothReceiver, filter);
    }

    public void resume() {
        Logger.logDebug(TAG, "resume()");
        startScanIfReady();
        for (SelfBalancingCar car : cars.values()) {
            car.resume();
        }
    }

    public final void markHaveConnected() {
        // The flag is stored in the private "app.conf" preferences, and commit writes it
        // synchronously.
        SharedPreferences.Editor editor = getSharedPreferences(
                "app.conf", Context.MODE_PRIVATE).edit();
        editor.putBoolean("have_connected", true);
        editor.commit();
    }

    public final void startScanIfReady() {
        if (bluetoothEnabled && scanRequested) {
            // The analytics event is recorded each time scanning actually starts, not on every
            // request.
            MobclickAgent.onEvent(
                    ApplicationMain.getInstance().getApplicationContext(), "car_click_search");
            scanner.startScanning();
        }
    }

    public void startScan() {
        Logger.logDebug(TAG, "startScan()");
        scanRequested = true;
        startScanIfReady();
    }

    public void stopScan() {
        Logger.logDebug(TAG, "stopScan()");
        scanRequested = false;
        // Pauses scanning even if Bluetooth is already off.
        scanner.pauseScanning();
    }

    public final void unregisterBluetoothReceiver() {
        unregisterReceiver(bluetoothReceiver);
    }

    /**
     * Hands the service instance itself to clients that bind in the same process.
     */
    public class LocalBinder extends Binder {
        public SelfBalancingCarService getService() {
            return SelfBalancingCarService.this;
        }
    }

}
