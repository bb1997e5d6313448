/*
 * Shows the helmet camera's live RTSP stream through LibVLC and lets the user start or stop
 * recording, or take a photo, by sending HTTP commands to the helmet host. Every command goes
 * through request, which runs a blocking GET on a new thread, delivers the reply text on the main
 * thread and routes it by request code to a handler that updates the action button, chronometer
 * and battery display. The lifecycle drives the flow: onCreate binds views, builds the player and
 * starts Bluetooth monitoring; onStart queries helmet status and starts battery polling when the
 * phone's IP matches the helmet host; onStop and onDestroy tear these down again. Wi-Fi events
 * from EventBus and Bluetooth headset events flip the shared networkReady flag, the error dialog
 * and a Bluetooth panel that blocks the controls while visible.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.WiFiBroadcastReceiver;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import app.dialog.ErrorDialog;
import app.dialog.OkDialog;

import bluetooth.BluetoothStateMonitor;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.util.AppEnvironment;
import app.util.Logger;
import app.util.ToastUtils;
import app.helmet.video.DeviceIdHelper;
import app.helmet.video.HelmetCommands;
import app.http.OkHttpClientWrapper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import rx.schedulers.Schedulers;
import scheduler.android.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * 头盔管理页面
 */
public class ActivityHelmet extends AbstractAppCompatActivity {

    public static final String TAG = "ActivityHelmet";

    public static final boolean DEBUG_FLAG = false;
    public static final boolean ENABLED_FLAG = true;

    /**
     * Executor for periodic battery requests; non-null only while polling runs, and replaced on
     * each startStatusPolling.
     */
    public ScheduledExecutorService mScheduledPool;
    /**
     * Tracks in-flight HTTP requests so onDestroy can cancel them; it is created in
     * setupBluetooth, so request must not run before onCreate has called that, and it is null
     * after onDestroy.
     */
    public rx.subscriptions.CompositeSubscription mSubscriptions;
    public LibVLC libVlc = null;
    public MediaPlayer mediaPlayer = null;
    public VLCVideoLayout videoLayout = null;
    public ErrorDialog errorDialog;
    /**
     * String resource id of the message in the current errorDialog, compared by showErrorDialog to
     * decide whether to reuse the dialog.
     */
    public int currentErrorCode;
    /**
     * Set only after a connect-status reply passes validation; while it is empty, retryConnect
     * asks for status again instead of replaying.
     */
    public String rtspUrl;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothHeadset headset;
    public boolean bluetoothEnabled;
    /**
     * Name of the linked helmet headset, or "" once hideBluetoothPanel has run; onDeviceConnected
     * reads it to decide whether a non-helmet connection may hide the panel.
     */
    public String connectedDeviceName;
    public View bluetoothPanel;
    /**
     * Set once the user taps the ignore button and never cleared here, so from then on
     * onBluetoothDisconnected stops the stream without showing the panel.
     */
    public boolean disconnectRequested;
    public Button ignoreButton;
    public Button turnOffButton;
    public ImageView galleryButton;
    public ImageView settingButton;
    public ImageView actionButton;
    public ImageView clockIcon;
    public Chronometer chronometer;
    public ViewPager viewPager;
    public View viewPagerContainer;
    public View cameraFrame;
    public View placeHolderLeft;
    public View placeHolderRight;
    public ImageView batteryIcon;
    public TextView batteryText;
    public ProgressDialog progressDialog;
    /**
     * Last battery percentage shown, capped at 100 by setBatteryLevel and zeroed when the helmet
     * network drops.
     */
    public int batteryLevel;
    public boolean dialogShown;
    public static final int STATUS_INTERVAL_SECONDS = 30;
    /**
     * Key/value pairs parsed from the latest connect-status reply; replaced by each reply.
     */
    public Map<String, String> helmetStatus = new HashMap<>();
    public int touchSlop;
    /**
     * Raw X at ACTION_DOWN and the drag distance from it, used by the camera-frame swipe handler;
     * both reset on ACTION_UP or ACTION_CANCEL.
     */
    public float touchX = 0.0F, touchDeltaX = 0.0F;

    /**
     * Request codes passed to request; onNext uses them to pick the reply handler and onError to
     * decide which UI state to restore.
     */
    public static final int REQUEST_BATTERY = 1;
    public static final int REQUEST_TAKE_PHOTO = 2;
    public static final int REQUEST_RECORD_VIDEO = 3;
    public static final int REQUEST_CONNECT = 4;

    /**
     * Mirrors the helmet's recording state: taken from each status reply and flipped on each
     * successful record command.
     */
    public boolean recording = false;
    /**
     * Milliseconds already recorded when the helmet network dropped mid-recording; 0 means nothing
     * is saved. handleConnectStatus uses it to continue the chronometer and then clears it.
     */
    public long pausedElapsed = 0L;

    /**
     * Page count of the record/photo pager, also used as its offscreen page limit.
     */
    public static final int MAX_PAGES = 2;

    /**
     * True only after the phone's IP or a Wi-Fi event has matched the helmet host; gates playback
     * in playIfReady and the action button in onStart.
     */
    public boolean networkReady = false;

    public MediaPlayer.EventListener eventListener = new MediaEventListener(this);

    /**
     * Builds HH:MM:SS from milliseconds; for example 3,725,000 ms is 3725 s, giving 1 hour, 2
     * minutes and 5 seconds, so "01:02:05". Hours do not wrap, so 100 hours prints "100".
     */
    public static String formatElapsed(long millis) {
        long totalSeconds = millis / 1000;
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        int hours = (int) (totalSeconds / 3600);

        return ((hours < 10 ? "0" : "") + hours + ":"
                + (minutes < 10 ? "0" : "") + minutes + ":"
                + (seconds < 10 ? "0" + seconds : "" + seconds));
    }
    /**
     * Player event callback that holds the activity only through a WeakReference, so the listener
     * set on the player does not keep the activity reachable.
     */
    public static class MediaEventListener implements MediaPlayer.EventListener {
        public WeakReference<ActivityHelmet> ref;

        public MediaEventListener(ActivityHelmet activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            ActivityHelmet activity = ref.get();
            // Drops the event once the activity has been collected.
            if (null == activity) return;
            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    Logger.logDebug(TAG, "MediaPlayerPlaying");
                    // Playback started, so the action button is re-enabled and any progress dialog
                    // is dismissed.
                    activity.resetActionState();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Logger.logDebug(TAG, "MediaPlayerEncounteredError");
                    // Playback failed: retryConnect either re-queries helmet status or replays the
                    // stream, depending on whether rtspUrl is set.
                    activity.retryConnect();
                    break;
                default:
                    // Any other event type is only logged, in hex.
                    Logger.logDebug(TAG, String.format("Event not handled (0x%x)", event.type));
                    break;
            }
        }
    }

    /**
     * Bluetooth listener registered in setupBluetooth for adapter state and ACL events, and
     * unregistered in onDestroy.
     */
    public BluetoothStateMonitor stateReceiver = new BluetoothStateMonitor(new BluetoothStateMonitor.BluetoothStateListener() {
        @Override
        public void onBluetoothOn() {
            bluetoothEnabled = true;
        }

        @Override
        public void onBluetoothTurningOn() {
        }

        @Override
        public void onBluetoothTurningOff() {
            // Turning off clears the enabled flag and also hides the panel, since no helmet link
            // can remain.
            bluetoothEnabled = false;
            hideBluetoothPanel();
        }

        @Override
        public void onBluetoothOff() {
            hideBluetoothPanel();
        }

        @Override
        public void onAclConnected() {
        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {
            if (!HelmetCommands.isHelmetName(device.getName())) {
                // A non-helmet connection leaves a linked helmet and its panel in place.
                if (!HelmetCommands.isHelmetName(connectedDeviceName)) {
                    hideBluetoothPanel();
                }
            } else {
                // A helmet connected: its name is kept, so later non-helmet connections leave the
                // panel alone, and onBluetoothDisconnected stops the stream and shows the panel
                // unless the user already chose to ignore it.
                connectedDeviceName = device.getName();
                onBluetoothDisconnected();
            }
        }

    });

    /**
     * Clearing the name lets the next non-helmet connection hide the panel too; once the panel is
     * GONE, the click and touch handlers stop blocking input.
     */
    private void hideBluetoothPanel() {
        connectedDeviceName = "";
        if (null != bluetoothPanel) {
            bluetoothPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Stops any earlier executor first, so only one poller runs; with an initial delay of 0 the
     * battery is fetched at once and then every STATUS_INTERVAL_SECONDS.
     */
    private void startStatusPolling() {
        stopStatusPolling();
        mScheduledPool = Executors.newSingleThreadScheduledExecutor();
        mScheduledPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, but request itself performs the fetch on a new
                // thread and handles the reply on the main thread.
                fetchBatteryStatus(getBatteryUrl());
            }
        }, 0, STATUS_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    private void fetchBatteryStatus(String url) {
        request(url, REQUEST_BATTERY);
    }

    public final String getBatteryUrl() {
        return HelmetCommands.getBatteryUrl(AppEnvironment.getHelmetHost());
    }

    /**
     * shutdown stops future runs; nulling the field lets startStatusPolling create a fresh
     * executor later.
     */
    private void stopStatusPolling() {
        if (null != mScheduledPool) {
            mScheduledPool.shutdown();
            mScheduledPool = null;
        }
    }

    /**
     * Picks the icon whose bucket holds the level: 7 uses the 10 icon, 35 the 40 icon, 75 the 80
     * icon, and 150 is capped to 100; values at or below 0 use the empty icon. The text shows the
     * capped value.
     */
    private void setBatteryLevel(int level) {
        int batteryLevel = level > 100 ? 100 : level;
        if (batteryLevel <= 0) {
            batteryIcon.setImageResource(R.drawable.ic_battery_0);
        } else if (batteryLevel <= 10) {
            batteryIcon.setImageResource(R.drawable.ic_battery_10);
        } else if (batteryLevel <= 20) {
            batteryIcon.setImageResource(R.drawable.ic_battery_20);
        } else if (batteryLevel <= 40) {
            batteryIcon.setImageResource(R.drawable.ic_battery_40);
        } else if (batteryLevel <= 60) {
            batteryIcon.setImageResource(R.drawable.ic_battery_60);
        } else if (batteryLevel < 100) {
            batteryIcon.setImageResource(R.drawable.ic_battery_80);
        } else if (batteryLevel >= 100) {
            batteryIcon.setImageResource(R.drawable.ic_battery_100);
        }
        this.batteryLevel = batteryLevel;
        this.batteryText.setText(this.batteryLevel + "%");
    }

    public final String getTakePhotoUrl() {
        return HelmetCommands.getTakePhotoUrl(AppEnvironment.getHelmetHost());
    }

    /**
     * Builds the LibVLC instance and a player for the helmet's RTSP stream with hardware decoding,
     * 300 ms of network caching and clock synchronisation turned off; playback itself starts only
     * in playIfReady, and views are attached in onStart.
     */
    private void initPlayer() {

        ArrayList<String> options = new ArrayList<>();

        libVlc = new LibVLC(this, options);
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.setEventListener(eventListener);
        Uri rtspUri = Uri.parse("rtsp://" + AppEnvironment.getHelmetHost() + "/liveRTSP/av1");
        Media media = new Media(libVlc, rtspUri);
        media.setHWDecoderEnabled(true, true);
        media.addOption(":network-caching=300");
        media.addOption("--rtsp-caching=300");

        media.addOption(":clock-jitter=0");
        media.addOption(":clock-synchro=0");

        mediaPlayer.setMedia(media);
        // setMedia keeps the media for the player, so the local reference is released right away.
        media.release();

    }

    /**
     * Selects the photo page: the stop-watch is hidden, and the pager's second child gets the
     * highlight colour while the first turns white. This relies on child order matching page
     * order.
     */
    private void chooseTakePhoto() {
        Logger.logDebug(TAG, "chooseTakePhoto");
        actionButton.setImageResource(R.drawable.icon_shotting_photo);
        chronometer.setVisibility(View.GONE);
        TextView textView = (TextView) viewPager.getChildAt(0);
        if (null != textView) {
            textView.setTextColor(getResources().getColor(R.color.white));
        }
        textView = (TextView) viewPager.getChildAt(1);
        if (null != textView) {
            textView.setTextColor(getResources().getColor(R.color.camera_scroll_color));
        }
    }

    /**
     * Queries helmet status; the reply goes to handleConnectStatus.
     */
    public void connect(String url) {
        request(url, REQUEST_CONNECT);
    }

    /**
     * Re-enables the button that the click handler disabled and closes the progress dialog opened
     * by startTakePhotoRequest; a null reply or this exact reply text counts as failure.
     */
    private void handleTakePhotoResult(String content) {
        actionButton.setEnabled(true);
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (content == null || content.equals("709\n???\n")) {
            ToastUtils.showShortToastIn(ApplicationMain.i(), R.string.taking_photo_fail);
        } else {
            ToastUtils.showShortToastIn(ApplicationMain.i(), R.string.taking_photo_success);
            MobclickAgent.onEvent(ApplicationMain.i().getApplicationContext(), "helmet_click_take_photo");
        }
    }

    /**
     * Validates a status reply, then syncs the action icon and chronometer with the helmet's
     * recording state and starts playback. A reply missing either the preview or record-status
     * value only shows a network-error toast and changes nothing else.
     */
    private void handleConnectStatus(String content) {
        MobclickAgent.onEvent(getApplicationContext(), "helmet_connected_ok");

        helmetStatus = HelmetCommands.parseStatusMap(content);

        String mediaType = helmetStatus.get(getString(R.string.Camera_Preview_RTSP_av));
        String status = helmetStatus.get(getString(R.string.Camera_Preview_MJPEG_status_record));

        if (null == helmetStatus || helmetStatus.isEmpty() || TextUtils.isEmpty(mediaType) || TextUtils.isEmpty(status)) {
            ToastUtils.showShortToastIn(ApplicationMain.i(), R.string.helmet_network_error);
            return;
        }

        rtspUrl = "rtsp://" + AppEnvironment.getHelmetHost() + "/liveRTSP/av1";
        actionButton.setEnabled(true);
        // Assignment inside the condition: recording becomes true only for the exact value
        // "Recording".
        if (recording = status.equals("Recording")) {
            actionButton.setImageResource(R.drawable.icon_pause_video);
        } else {
            actionButton.setImageResource(R.drawable.icon_shotting_video);
        }

        if (null != chronometer) {
            if (recording) {
                // Back-dates the base by the time saved when Wi-Fi dropped, so the display
                // continues from where it froze; for example a saved 90,000 ms shows 00:01:30 and
                // keeps counting. With nothing saved it counts from zero.
                chronometer.setBase(SystemClock.elapsedRealtime() - pausedElapsed);
                chronometer.start();
            } else {
                chronometer.stop();
                chronometer.setText("00:00:00");
                chronometer.setBase(SystemClock.elapsedRealtime());
            }
        }
        // The saved time is used once and then cleared, so a later status reply starts from zero.
        pausedElapsed = 0;

        playIfReady();
    }

    /**
     * Reads the battery value from a status reply; an empty reply, a missing key or a non-numeric
     * value all leave the level at 0, because Integer.valueOf throws NumberFormatException for
     * null as well.
     */
    private void updateBattery(String content) {
        Map<String, String> map = HelmetCommands.parseStatusMap(content);
        int battery = 0;
        if (null == map || map.keySet().isEmpty()) {
            batteryIcon.setImageResource(R.drawable.ic_battery_0);
        } else {
            try {
                battery = Integer.valueOf(map.get(getString(R.string.Camera_Battery_Level)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        setBatteryLevel(battery);
    }

    /**
     * Selects the record page: the chronometer is shown and the action icon reflects whether
     * recording is on. The "00:%s" format pads the chronometer's under-an-hour MM:SS text to
     * 00:MM:SS.
     */
    private void chooseRecordVideo() {
        Logger.logDebug(TAG, "chooseRecordVideo");
        chronometer.setVisibility(View.VISIBLE);
        chronometer.setFormat("00:%s");
        if (recording) {
            actionButton.setImageResource(R.drawable.icon_pause_video);
        } else {
            actionButton.setImageResource(R.drawable.icon_shotting_video);
        }
        TextView textView = (TextView) viewPager.getChildAt(0);
        if (null != textView) {
            textView.setTextColor(getResources().getColor(R.color.camera_scroll_color));
        }
        textView = (TextView) viewPager.getChildAt(1);
        if (null != textView) {
            textView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * On success the recording flag is flipped, because the same record command both starts and
     * stops recording; starting counts the chronometer up from zero and stopping resets it to
     * 00:00:00. On failure the flag is left unchanged.
     */
    private void handleRecordResult(String content) {
        actionButton.setEnabled(true);
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (content == null || content.equals("709\n???\n")) {
            ToastUtils.showShortToastIn(ApplicationMain.i(), R.string.record_fail);
        } else {
            recording = !recording;
            if (recording) {
                ToastUtils.showShortToastIn(ApplicationMain.i(), R.string.start_record);
                actionButton.setImageResource(R.drawable.icon_pause_video);
                MobclickAgent.onEvent(ApplicationMain.i().getApplicationContext(), "helmet_click_record_video");
            } else {
                ToastUtils.showShortToastIn(ApplicationMain.i(), R.string.stop_record);
                actionButton.setImageResource(R.drawable.icon_shotting_video);
            }

            if (null != chronometer) {
                if (recording) {
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                } else {
                    chronometer.stop();
                    chronometer.setText("00:00:00");
                    chronometer.setBase(SystemClock.elapsedRealtime());
                }
            }
        }
    }

    /**
     * Shows the progress dialog until handleRecordResult or onError dismisses it.
     */
    private void startRecordRequest(String url) {
        if (null != progressDialog) {
            progressDialog.show();
        }
        request(url, REQUEST_RECORD_VIDEO);
    }

    /**
     * Called after a player error: with no validated status yet it asks for status again,
     * otherwise it tries to play the known stream.
     */
    private void retryConnect() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (TextUtils.isEmpty(rtspUrl)) {
            connect(getConnectStatusUrl());
        } else {
            playIfReady();
        }
    }

    /**
     * Same message and a dialog already built: the dialog is shown again if hidden. A different
     * message, or no dialog yet, dismisses the old one and builds a new dialog for the new
     * message.
     */
    private void showErrorDialog(int errorCode) {
        if (currentErrorCode != errorCode || errorDialog == null) {
            currentErrorCode = errorCode;
            dismissErrorDialog();
            errorDialog = new ErrorDialog(this, getString(errorCode));
        } else if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    private void startTakePhotoRequest(String url) {
        if (null != progressDialog) {
            progressDialog.show();
        }
        request(url, REQUEST_TAKE_PHOTO);
    }

    private String getRecordVideoUrl() {
        return HelmetCommands.getRecordVideoUrl(AppEnvironment.getHelmetHost());
    }

    public final String getConnectStatusUrl() {
        return HelmetCommands.getConnectStatusUrl(AppEnvironment.getHelmetHost());
    }

    /**
     * Restores the controls once playback starts.
     */
    private void resetActionState() {
        actionButton.setEnabled(true);
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The flag is set before the dialog appears, so even without confirming, later helmet
     * connections no longer show the panel; confirming also hides it now.
     */
    private void showDisconnectConfirm() {
        disconnectRequested = true;
        OkDialog dialog = new OkDialog(this,
                getString(R.string.title_disconnect_confirm), getString(R.string.helmet_bluetooth_hint));
        dialog.setCallback(new OkDialog.OkCallback() {
            @Override
            public void onConfirm() {
                hideBluetoothPanel();
            }
        });
        dialog.setGravity(0);
    }

    /**
     * Looks up all views, wires their listeners and builds the progress dialog; it runs first in
     * onCreate because every other method touches these fields.
     */
    private void bindViews() {
        bluetoothPanel = findViewById(R.id.bluetooth);
        ignoreButton = (Button) findViewById(R.id.ignore);
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisconnectConfirm();
            }
        });
        turnOffButton = (Button) findViewById(R.id.turnOffBluetooth);
        turnOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        });
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        chronometer.setText("00:00:00");
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer c) {
                // Past one hour the chronometer's own text becomes H:MM:SS, so the format switches
                // to a single "0" prefix: 1 h 5 min shows "1:05:00" and becomes "01:05:00".
                if (SystemClock.elapsedRealtime() - c.getBase() > 60 * 60 * 1000) {
                    c.setFormat("0%s");
                } else {
                    c.setFormat("00:%s");
                }
            }
        });
        viewPagerContainer = findViewById(R.id.viewPagerContainer);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(MAX_PAGES);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.ViewPager_min_margin));
        cameraFrame = findViewById(R.id.cameraFrame);
        placeHolderLeft = findViewById(R.id.placeHolderLeft);
        placeHolderRight = findViewById(R.id.placeHolderRight);
        batteryText = (TextView) findViewById(R.id.tv_battery);
        videoLayout = (VLCVideoLayout) findViewById(R.id.video_layout);
        batteryIcon = (ImageView) findViewById(R.id.iv_battery);
        galleryButton = (ImageView) findViewById(R.id.gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the Bluetooth panel is visible, gallery, settings and action clicks are
                // all ignored.
                if (bluetoothPanel.getVisibility() != View.GONE) {
                    return;
                }
                // Gallery and settings are refused during recording and an error dialog is built
                // instead.
                if(recording){
                    new ErrorDialog(ActivityHelmet.this,ActivityHelmet.this.getString(R.string.helmet_set_error1));
                } else {
                    Intent intent = new Intent(view.getContext(),ActivityHelmetGallery.class);
                    startActivity(intent);
                }
            }
        });
        settingButton = (ImageView) findViewById(R.id.setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bluetoothPanel.getVisibility() != View.GONE) {
                    return;
                }
                if(recording){
                    new ErrorDialog(ActivityHelmet.this,ActivityHelmet.this.getString(R.string.helmet_set_error1));
                } else {
                    Intent intent = new Intent(view.getContext(),ActivityHelmetSetting.class);
                    intent.putExtra("recording",recording);
                    startActivity(intent);
                }
            }
        });
        actionButton = (ImageView) findViewById(R.id.action);
        // Stays disabled until onStart finds the helmet network.
        actionButton.setEnabled(false);
        clockIcon = (ImageView) findViewById(R.id.ib_drawer_clock);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bluetoothPanel.getVisibility() != View.GONE) {
                    return;
                }
                // A disabled button means a command is still pending, so a second tap only shows a
                // loading toast. Page 0 sends the record command and page 1 the photo command;
                // each disables the button until its reply or error.
                if (actionButton.isEnabled()) {
                    if (viewPager.getCurrentItem() == 0) {
                        actionButton.setEnabled(false);
                        startRecordRequest(getRecordVideoUrl());
                    } else if (viewPager.getCurrentItem() == 1) {
                        actionButton.setEnabled(false);
                        startTakePhotoRequest(getTakePhotoUrl());
                    }
                } else {
                    ToastUtils.showShortToastIn(ApplicationMain.i(), R.string.loading);
                }
            }
        });
        viewPager.setAdapter(new HelmetPagerAdapter());
        viewPager.addOnPageChangeListener(new PageChangeListener());
        clockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Touches on the surrounding container are forwarded to the pager, so they scroll it as
        // well.
        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });

        // The two placeholders select the record page (left) or photo page (right) and apply that
        // page's UI state.
        placeHolderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
                chooseRecordVideo();
            }
        });
        placeHolderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
                chooseTakePhoto();
            }
        });
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // Turns horizontal drags on the camera frame into page changes: a drag to the right beyond
        // the touch slop selects the record page and a drag to the left the photo page. The click
        // fires again on each move event past the slop, because touchX is only reset on up or
        // cancel. While the Bluetooth panel is visible, touches go to the panel instead.
        cameraFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (bluetoothPanel.getVisibility() != View.GONE) {
                    return bluetoothPanel.dispatchTouchEvent(event);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchDeltaX = event.getRawX() - touchX;
                        if (Math.abs(touchDeltaX) > touchSlop) {
                            if (touchDeltaX > 0) {
                                placeHolderLeft.performClick();
                            } else {
                                placeHolderRight.performClick();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchX = 0;
                        touchDeltaX = 0;
                        break;
                }
                // Consuming every event, ACTION_DOWN included, keeps the following move events
                // coming to this listener.
                return true;
            }
        });
        // Single progress dialog shared by onResume, the record and photo commands, and the error
        // and playback handlers.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
    }

    /**
     * setupBluetooth creates mSubscriptions, so it must run before onStart can send the first
     * request; EventBus registration delivers Wi-Fi changes to updateWifiState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helmet);
        bindViews();
        initPlayer();
        setupBluetooth();

        EventBus.getDefault().register(this);
        MobclickAgent.onEvent(ApplicationMain.i().getApplicationContext(), "helmet_click_select");
    }

    /**
     * Sends a GET to url on a new thread and handles the reply on the main thread, dispatching by
     * action. The one-element array lets the subscriber remove its own subscription from
     * mSubscriptions once it finishes, because the subscription object exists only after subscribe
     * returns.
     */
    public final void request(final String url, final int action) {
        final Subscription[] self = new Subscription[1];
        Subscription subscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> s) {
                try {
                    // The blocking HTTP call; an IOException becomes an onError event rather than
                    // a reply.
                    s.onNext(OkHttpClientWrapper.getInstance().getText(url));
                    s.onCompleted();
                } catch (IOException e) {
                    s.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread())// 然后执行网络IO
                .observeOn(AndroidSchedulers.mainThread()) // 更新UI
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        if (null != self[0]) {
                            mSubscriptions.remove(self[0]);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (null != self[0]) {
                            mSubscriptions.remove(self[0]);
                        }
                        // On failure, a record or photo request gives the button back and closes
                        // the progress dialog; a failed record request also shows the empty
                        // battery icon. Timeouts get their own toast, while every other error
                        // shows the network-error toast.
                        if (action == REQUEST_RECORD_VIDEO || action == REQUEST_TAKE_PHOTO) {
                            actionButton.setEnabled(true);
                        }
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (action == REQUEST_RECORD_VIDEO) {
                            batteryIcon.setImageResource(R.drawable.ic_battery_0);
                        }
                        if (e instanceof SocketTimeoutException) {
                            ToastUtils.showShortToastIn(ApplicationMain.i(), R.string.timeout);
                        } else {
                            ToastUtils.showShortToastIn(ApplicationMain.i(), R.string.helmet_network_error);
                        }
                    }

                    @Override
                    public void onNext(String content) {
                        // Routes the reply to the handler for the request code; any other code is
                        // ignored.
                        if (action == REQUEST_BATTERY) {
                            updateBattery(content);
                        } else if (action == REQUEST_RECORD_VIDEO) {
                            handleRecordResult(content);
                        } else if (action == REQUEST_TAKE_PHOTO) {
                            handleTakePhotoResult(content);
                        } else if (action == REQUEST_CONNECT) {
                            handleConnectStatus(content);
                        }
                    }

                });
        self[0] = subscription;
        // Added so onDestroy can cancel requests that are still pending.
        mSubscriptions.add(subscription);
    }

    /**
     * Releases everything onCreate and onStart set up: the player before the LibVLC instance it
     * was built from, then the headset proxy, the receiver and any pending requests. Nulling
     * bluetoothAdapter makes a proxy that arrives later close itself in onServiceConnected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        stopStatusPolling();

        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (libVlc != null) {
            libVlc.release();
            libVlc = null;
        }

        if (null != headset) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        }

        bluetoothAdapter = null;
        unregisterReceiver(stateReceiver);

        if (null != mSubscriptions) {
            mSubscriptions.unsubscribe();
            mSubscriptions = null;
        }
    }

    /**
     * Stops the stream while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.logDebug(TAG,"onPause");
        stopPlayer();
    }

    /**
     * Resumes the stream through playIfReady, which plays only while networkReady is true.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug(TAG,"onResume");
        progressDialog.show();
        playIfReady();
    }

    /**
     * Marks the network ready when the phone's IP equals the helmet host; only then is status
     * requested and battery polling started. The player's video output is attached here and
     * detached in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.logDebug(TAG,"onStart");
        String ip = DeviceIdHelper.getDeviceIp(this);
        if (!TextUtils.isEmpty(ip) && AppEnvironment.getHelmetHost().equals(ip)) {
            networkReady = true;
        }

        actionButton.setEnabled(networkReady);

        if (networkReady) {
            connect(getConnectStatusUrl());
            startStatusPolling();
        } else {
            ToastUtils.showShortToastIn(ApplicationMain.i().getApplicationContext(), R.string.helmet_network_error);
        }

        mediaPlayer.attachViews(videoLayout, null, true, false);

    }

    /**
     * Undoes onStart: polling stops, the stream stops and the video views are detached.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.logDebug(TAG,"onStop");
        stopStatusPolling();
        stopPlayer();
        mediaPlayer.detachViews();
    }

    /**
     * Called when a helmet headset connects: the stream stops, and the Bluetooth panel is shown
     * unless the user already asked to ignore it.
     */
    private void onBluetoothDisconnected() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
        }
        if (null != bluetoothPanel && !disconnectRequested) {
            bluetoothPanel.setVisibility(View.VISIBLE);
        }
    }

    private void stopPlayer() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
        }
    }

    /**
     * Creates the request container, then checks whether a headset is connected or connecting and,
     * if so, asks for the headset proxy to learn the helmet's name. On a device without a
     * Bluetooth adapter that check is skipped, but the state receiver is registered either way.
     */
    private void setupBluetooth() {
        mSubscriptions = new rx.subscriptions.CompositeSubscription();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != bluetoothAdapter) {
            bluetoothEnabled = bluetoothAdapter.isEnabled();
            int state = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            if ((BluetoothHeadset.STATE_CONNECTED == state)
                    || (BluetoothHeadset.STATE_CONNECTING == state)) {
                Logger.logDebug(TAG, "STATE_CONNECTED");
                bluetoothAdapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {

                    @Override
                    public void onServiceDisconnected(int profile) {
                        Logger.logDebug(TAG, "onServiceDisconnected");
                        if (profile == BluetoothProfile.HEADSET) {
                            headset = null;
                        }
                    }

                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        Logger.logDebug(TAG, "onServiceConnected");
                        if (profile == BluetoothProfile.HEADSET) {
                            // The activity was destroyed before the proxy arrived, so the proxy is
                            // closed instead of kept.
                            if (null == bluetoothAdapter) {
                                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                                return;
                            }
                            headset = (BluetoothHeadset) proxy;
                            List<BluetoothDevice> devices = headset.getConnectedDevices();
                            // Devices with an active audio connection are skipped; of the rest,
                            // the last one in the list sets connectedDeviceName.
                            for (BluetoothDevice device : devices) {
                                if (headset.isAudioConnected(device)) {
                                    continue;
                                }
                                connectedDeviceName = device.getName();
                            }
                        }
                    }
                }, BluetoothProfile.HEADSET);
            } else {
                Logger.logDebug(TAG, "NOT STATE_CONNECTED");
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(stateReceiver, filter);
    }

    /**
     * Two pages, 0 for record video and 1 for take photo; each page's key is the TextView added to
     * the container, matched by identity in isViewFromObject.
     */
    public class HelmetPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View item = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.camera_preview_item, null);
            TextView textView = (TextView) item.findViewById(R.id.cameraOption);
            if (position == 0) {
                textView.setText(R.string.record_video);
            } else if (position == 1) {
                textView.setText(R.string.take_photo);
            }
            container.addView(textView);
            return textView;
        }

        @Override
        public int getCount() {
            return MAX_PAGES;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Keeps the action icon, chronometer and label colours in step with the selected page.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        public boolean initialized = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (viewPagerContainer != null) {
                viewPagerContainer.invalidate();
            }
            // On the first scroll callback, the current page's label is highlighted and its action
            // icon and chronometer visibility are set, since onPageSelected reports only later
            // changes.
            if (!initialized) {
                initialized = true;
                int currentItem = viewPager.getCurrentItem();
                TextView textView = (TextView) viewPager.getChildAt(currentItem);
                if (null != textView) {
                    textView.setTextColor(getResources().getColor(R.color.camera_scroll_color));
                }
                if (currentItem == 0) {
                    if (recording) {
                        actionButton.setImageResource(R.drawable.icon_pause_video);
                    } else {
                        actionButton.setImageResource(R.drawable.icon_shotting_video);
                    }
                    chronometer.setVisibility(View.VISIBLE);
                } else if (currentItem == 1) {
                    actionButton.setImageResource(R.drawable.icon_shotting_photo);
                    chronometer.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 applies the record state and page 1 the photo state.
            if (position == 0) {
                chooseRecordVideo();
            } else if (position == 1) {
                chooseTakePhoto();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Dismisses and forgets the dialog, so showErrorDialog builds a new one next time.
     */
    private void dismissErrorDialog() {
        if (null != errorDialog) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * EventBus handler for Wi-Fi changes. Connecting with the helmet host's IP clears the dialogs,
     * marks the network ready, restarts polling, starts playback and asks for status. Anything
     * else stops polling and the stream, shows the network error and zeroes the battery display.
     */
    @Subscribe
    public void updateWifiState(WiFiBroadcastReceiver.ConnectionStatus connectionStatus) {
        if (connectionStatus != null && connectionStatus.isConnected() && AppEnvironment.getHelmetHost().equals(connectionStatus.getIp())) {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            dismissErrorDialog();
            networkReady = true;
            startStatusPolling();
            playIfReady();
            connect(getConnectStatusUrl());
        } else {
            networkReady = false;
            batteryLevel = 0;
            if (recording) {
                // Saves the elapsed time only once, so repeated disconnect events do not overwrite
                // it; for example a base 120,000 ms ago saves 120,000 and freezes the display at
                // "00:02:00" until handleConnectStatus resumes it.
                if (pausedElapsed == 0) {
                    pausedElapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
                    chronometer.stop();
                    chronometer.setText(formatElapsed(pausedElapsed));
                }
            } else {
                // Without recording there is nothing to resume, so any saved time is dropped.
                pausedElapsed = 0;
            }
            stopStatusPolling();
            if (null != mediaPlayer) {
                mediaPlayer.stop();
            }
            showErrorDialog(R.string.helmet_network_error);
            batteryIcon.setImageResource(R.drawable.ic_battery_0);
            batteryText.setText("0%");
        }
    }

    /**
     * Always closes the progress dialog first; playback starts only when networkReady is true,
     * otherwise only a network-error toast is shown.
     */
    private void playIfReady() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (networkReady) {
            mediaPlayer.play();
        } else {
            ToastUtils.showShortToastIn(ApplicationMain.i(), R.string.helmet_network_error);
        }
    }
}
