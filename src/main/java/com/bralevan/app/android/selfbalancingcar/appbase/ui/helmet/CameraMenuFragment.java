/*
 * Shows a helmet camera's settings screen and changes those settings over Wi-Fi. Two loads run
 * independently. onCreate parses the menu option lists from app resources on a background thread,
 * and onCreateView sends a settings query whose text reply becomes the settings map. Either load
 * can finish first, so both paths call showSettings, which turns raw camera keys into display
 * names only once the lists are loaded. Tapping a row opens HelmetMenuDialog with the option list
 * and the current index. EventBus delivers camera state maps, which update the stored key and
 * shown text, and Wi-Fi status objects, which set or clear the camera address that every command
 * needs.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.WiFiBroadcastReceiver;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity.CameraMenu;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity.CameraMenuItem;

import app.dialog.ErrorDialog;
import app.helmet.video.DeviceIdHelper;
import app.helmet.video.HelmetCommands;
import app.helmet.video.MenuXmlParser;
import app.http.OkHttpClientWrapper;
import app.util.Logger;
import app.util.ToastUtils;
import rx.subscriptions.CompositeSubscription;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Setup is split across lifecycle calls. EventBus registration and the menu parse start in
 * onCreate, while the views, the progress dialog and the first query are created in onCreateView.
 * For that reason, callbacks that can run before the view exists check getView() or the TextView
 * fields for null.
 */
public class CameraMenuFragment extends Fragment {
    public static final String TAG = "d";
    /**
     * Argument key for the recording flag. When the flag is true, the resolution, loop, sensor
     * mode and video timer rows show the set error instead of opening a dialog.
     */
    public static final String KEY_RECORDING = "recording";

    // Command and menu types; the same values are passed to the menu dialog and come back in camera state events
    public static final int TYPE_STATUS = 0;
    public static final int TYPE_VIDEO_RESOLUTION = 1;
    public static final int TYPE_CAPTURE_RESOLUTION = 2;
    public static final int TYPE_LOOP_VIDEO = 3;
    public static final int TYPE_WHITE_BALANCE = 4;
    /**
     * TYPE_SYNC_TIME has two uses here. postCommand routes the clock sync reply with it to
     * onCommandResult, and the video timer row also opens its dialog with it, so a state event of
     * this type updates videoTimer.
     */
    public static final int TYPE_SYNC_TIME = 5;
    public static final int TYPE_RESERVED_6 = 6;
    public static final int TYPE_SENSOR_MODE = 7;
    public static final int TYPE_RESERVED_8 = 8;

    private View backButton;
    private View errorView;
    private View successView;
    private View divider;
    private View videoResolutionLayout;
    private View captureResolutionLayout;
    private View loopVideoLayout;
    private View whiteBalanceLayout;
    private View syncTimeLayout;
    private View sensorModeLayout;
    private View videoTimerLayout;

    private View firmwareVersionLayout;

    private TextView videoResolutionValue;
    private TextView captureResolutionValue;
    private TextView loopVideoValue;
    private TextView whiteBalanceValue;
    private TextView syncTimeValue;
    private TextView videoTimerValue;
    private TextView sensorModeValue;

    private TextView firmwareVersionValue;
    private TextView sdcardUsageValue;

    /**
     * Read once from the arguments in onCreate; nothing in this class changes it afterwards.
     */
    private boolean recording;

    /**
     * Host address used by every command. An empty string means there is no usable connection, and
     * postCommand and the sync row then stop with a network error toast.
     */
    private String cameraIp;

    /**
     * Created in onCreateView, so postCommand can only run after the view has been created.
     */
    private ProgressDialog progressDialog;

    /**
     * Maps setting names to raw values from the last status reply. parseSettings replaces it with
     * a new map, and applyMenuList shows it again when the menu lists arrive after it.
     */
    private Map<String, String> settings = new HashMap<>();
    /**
     * Option lists for each setting; each CameraMenuItem pairs a camera key with a display value.
     * applyMenuList fills them in place with clear plus addAll, so if a menu id appears twice, its
     * last list wins.
     */
    private ArrayList<CameraMenuItem> videoResolutionItems = new ArrayList<>();
    private ArrayList<CameraMenuItem> captureResolutionItems = new ArrayList<>();
    private ArrayList<CameraMenuItem> loopVideoItems = new ArrayList<>();
    private ArrayList<CameraMenuItem> whiteBalanceItems = new ArrayList<>();
    private ArrayList<CameraMenuItem> sensorModeItems = new ArrayList<>();
    private ArrayList<CameraMenuItem> videoTimerItems = new ArrayList<>();
    /**
     * Becomes true once the status query has finished, whether it succeeded or failed. Together
     * with loaded, it gates opening any option dialog.
     */
    private boolean sending;

    /**
     * Becomes true once the menu parse has ended, even with an error. After an error the lists
     * stay empty, so taps then give response_empty instead of loading.
     */
    private boolean loaded;

    /**
     * Mirrors setUserVisibleHint so that a lost Wi-Fi connection only shows a toast while this
     * page is visible.
     */
    private boolean visibleToUser;

    /**
     * Raw camera keys of the current values, set by showSettings and updateCameraState and used to
     * preselect the dialog row. firmwareVersion and parking are displayed exactly as received.
     */
    private String videoResolution;
    private String captureResolution;
    private String loopVideo;
    private String videoTimer;
    private String whiteBalance;
    private String firmwareVersion;
    private String parking;
    private String sensorMode;

    /**
     * Holds the query and menu parse subscriptions. Unsubscribing in onDestroy stops their results
     * from reaching the views and dialog of a destroyed fragment.
     */
    private CompositeSubscription subscriptions;

    /**
     * Puts the recording flag into the arguments Bundle so the framework restores it when it
     * recreates the fragment; a constructor parameter would be lost.
     */
    public static CameraMenuFragment newInstance(boolean recording) {
        CameraMenuFragment fragment = new CameraMenuFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_RECORDING, recording);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before loadCameraMenu below adds its subscription to it.
        subscriptions = new CompositeSubscription();
        // Registered here and unregistered in onDestroy, so events can arrive before onCreateView
        // has bound any views.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        if (getArguments() != null) {
            recording = getArguments().getBoolean(KEY_RECORDING);
        }
        // Runs in parallel with the status query sent from onCreateView; the two results can
        // arrive in either order.
        loadCameraMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before the postCommand call below, which shows it right away.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));

        View view = inflater.inflate(R.layout.fragment_camera_menu, container, false);
        bindViews(view);
        // Seeds the address from DeviceIdHelper; later Wi-Fi events overwrite it.
        cameraIp = DeviceIdHelper.getDeviceId(getContext());
        String command = HelmetCommands.buildSettingsQuery(cameraIp);
        // First status query. Its reply goes through dispatchResponse to parseSettings.
        postCommand(command, TYPE_STATUS);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
        // Dismisses a progress dialog that is still showing from an unfinished command.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
    }

    /**
     * Fetches the text for command with OkHttpClientWrapper on the io scheduler and handles it on
     * the main thread, tagged with type for dispatchResponse. The progress dialog is dismissed on
     * every path: at once when there is no address or Wi-Fi, when a reply arrives, or 800 ms after
     * an error message replaces the loading text.
     */
    public final void postCommand(final String command, final int type) {
        progressDialog.show();
        // Same precheck as the sync row. Without it, the request would be built for an empty host.
        if (TextUtils.isEmpty(cameraIp) || !DeviceIdHelper.isWifiConnected(getContext())) {
            progressDialog.dismiss();
            ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.helmet_network_error);
            return;
        }

        rx.Subscription subscription = rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
            @Override
            public void call(rx.Subscriber<? super String> subscriber) {
                try {
                    String result = OkHttpClientWrapper.getInstance().getText(command);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(scheduler.android.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<String>() {
            @Override
            public void onNext(String result) {
                Logger.logDebug(TAG, "result:\n" + result);
                progressDialog.dismiss();
                dispatchResponse(result, type);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failed status query also sets sending, so taps then report response_empty,
                // because the current keys stay empty, instead of reporting loading forever.
                if (type == TYPE_STATUS) {
                    sending = true;
                }

                if (e instanceof SocketTimeoutException) {
                    progressDialog.setMessage(getString(R.string.timeout));
                } else {
                    progressDialog.setMessage(getString(R.string.helmet_network_error));
                }
                // backButton only serves as a view for posting the dismissal on the main thread,
                // which leaves the error text readable for 800 ms.
                backButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                }, 800L);
            }

            @Override
            public void onCompleted() {
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * Routes a reply by the type it was sent with. For example, a sync reply containing "0\nOK"
     * reaches onCommandResult and shows command_succeeded. The sensor mode type and type 8 match
     * no branch, so their replies are dropped.
     */
    private void dispatchResponse(String result, int type) {
        if (type == TYPE_STATUS) {
            sending = true;
            parseSettings(result);
        } else if (type == TYPE_VIDEO_RESOLUTION) {
            onVideoResolutionResult(result);
        } else if (type == TYPE_CAPTURE_RESOLUTION) {
            onCaptureResolutionResult(result);
        } else if (type == TYPE_LOOP_VIDEO) {
            onLoopVideoResult(result);
        } else if (type == TYPE_WHITE_BALANCE) {
            onWhiteBalanceResult(result);
        } else if (type == TYPE_SYNC_TIME) {
            onCommandResult(result);
        } else if (type == TYPE_RESERVED_6) {
            onReservedResult(result);
        }
    }


    /**
     * Parses the menu definitions from app resources with MenuXmlParser on a new thread and hands
     * the list to applyMenuList on the main thread. Success and failure both set loaded, so after
     * either one the rows stop reporting loading.
     */
    private void loadCameraMenu() {
        rx.Subscription subscription = rx.Observable.create(new rx.Observable.OnSubscribe<List<CameraMenu>>() {
            @Override
            public void call(rx.Subscriber<? super List<CameraMenu>> subscriber) {
                try {
                    List<CameraMenu> items = MenuXmlParser.parseCameraMenusFromResources(getActivity());
                    subscriber.onNext(items);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                } catch (XmlPullParserException e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(scheduler.android.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<CameraMenu>>() {
                    @Override
                    public void onNext(List<CameraMenu> menus) {
                        // Set before applyMenuList so that its call to showSettings can already
                        // translate keys into display names.
                        loaded = true;
                        applyMenuList(menus);
                    }

                    @Override
                    public void onCompleted() {
                        Logger.logDebug(TAG, " onCompleted ");

                    }

                    @Override
                    public void onError(Throwable e) {
                        loaded = true;
                        if (e instanceof SocketTimeoutException) {
                            ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.timeout);
                        } else {
                            ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.helmet_network_error);
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Matches each menu to one of the six lists by id, ignoring case; for example, id "awb" fills
     * whiteBalanceItems. Unknown ids are skipped. A null list leaves every list unchanged and
     * shows request_failed.
     */
    private void applyMenuList(List<CameraMenu> menus) {
        Logger.logDebug(TAG, "list:" + menus);
        if (menus != null) {
            for (CameraMenu menu : menus) {
                if ("Videores".equalsIgnoreCase(menu.getId())) {
                    videoResolutionItems.clear();
                    videoResolutionItems.addAll(menu.getItems());
                } else if ("Imageres".equalsIgnoreCase(menu.getId())) {
                    captureResolutionItems.clear();
                    captureResolutionItems.addAll(menu.getItems());
                } else if ("LoopingVideo".equalsIgnoreCase(menu.getId())) {
                    loopVideoItems.clear();
                    loopVideoItems.addAll(menu.getItems());
                } else if ("AWB".equalsIgnoreCase(menu.getId())) {
                    whiteBalanceItems.clear();
                    whiteBalanceItems.addAll(menu.getItems());
                } else if ("SensorMode".equalsIgnoreCase(menu.getId())) {
                    sensorModeItems.clear();
                    sensorModeItems.addAll(menu.getItems());
                } else if ("UserSetMerge".equalsIgnoreCase(menu.getId())) {
                    videoTimerItems.clear();
                    videoTimerItems.addAll(menu.getItems());
                }
            }
            // Settings that arrived before the lists are shown again with their display names.
            if (settings != null && !settings.isEmpty()) {
                showSettings(settings);
            }
        } else {
            ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.request_failed);
        }
    }


    /**
     * Looks up the views and wires the row clicks. Each option row follows one pattern. First it
     * refuses while recording, except white balance, which has no recording check. Then it opens
     * the dialog only if the status query has finished, the menus are loaded, the list is
     * non-empty and the current key is known. Otherwise it shows response_empty if both loads have
     * ended, or loading if not.
     */
    private void bindViews(View view) {
        TextView title = view.findViewById(R.id.action_bar_title);
        title.setText(R.string.camera_settings);
        backButton = view.findViewById(R.id.action_bar_button_back);
        errorView = view.findViewById(R.id.error);
        successView = view.findViewById(R.id.success);
        divider = view.findViewById(R.id.line);
        sensorModeLayout = view.findViewById(R.id.layout_sensor_mode);
        videoResolutionLayout = view.findViewById(R.id.layout_video_resolution);
        captureResolutionLayout = view.findViewById(R.id.layout_camera_resolution);
        loopVideoLayout = view.findViewById(R.id.layout_loop_video);
        whiteBalanceLayout = view.findViewById(R.id.layout_white_balance);
        syncTimeLayout = view.findViewById(R.id.layout_sync_time);
        videoTimerLayout = view.findViewById(R.id.layout_video_timer);
        firmwareVersionLayout = view.findViewById(R.id.layout_firmware_version);

        sensorModeValue = view.findViewById(R.id.value_sensor_mode);

        videoResolutionValue = view.findViewById(R.id.value_video_resolution);
        captureResolutionValue = view.findViewById(R.id.value_camera_resolution);
        loopVideoValue = view.findViewById(R.id.value_loop_video);
        whiteBalanceValue = view.findViewById(R.id.value_white_balance);
        syncTimeValue = view.findViewById(R.id.value_sync_time);

        firmwareVersionValue = view.findViewById(R.id.value_firmware_version);
        sdcardUsageValue = view.findViewById(R.id.value_sdcard_usage);
        videoTimerValue = view.findViewById(R.id.value_video_timer);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        sensorModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    showSetError();
                    return;
                }
                if (sending && loaded && sensorModeItems.size() > 0 && !TextUtils.isEmpty(sensorMode)) {
                    // The index stays 0 when no key matches, so the dialog then preselects the
                    // first option. For example, sensorMode "B" with keys "a", "b" gives index 1,
                    // because the comparison ignores case.
                    int selected = 0;
                    for (int i = 0; i < sensorModeItems.size(); i++) {
                        if (sensorMode.equalsIgnoreCase(sensorModeItems.get(i).getKey())) {
                            selected = i;
                            break;
                        }
                    }
                    // The dialog type is TYPE_SENSOR_MODE, which is the same type
                    // updateCameraState uses to store the chosen key.
                    HelmetMenuDialog dialog = HelmetMenuDialog.newInstance(TYPE_SENSOR_MODE, getString(R.string.sensor_mode),
                            sensorModeItems, selected);
                    // The child fragment manager ties the dialog to this fragment instead of the
                    // activity.
                    dialog.show(getChildFragmentManager(), HelmetMenuDialog.TAG);
                } else if (sending && loaded) {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.response_empty);
                } else {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.loading);
                }

            }
        });
        videoResolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    showSetError();
                    return;
                }
                // Same gate and preselection as the sensor mode row, applied to
                // videoResolutionItems and the current videoResolution key.
                if (sending && loaded && videoResolutionItems.size() > 0 && !TextUtils.isEmpty(videoResolution)) {
                    int selected = 0;
                    for (int i = 0; i < videoResolutionItems.size(); i++) {
                        if (videoResolution.equalsIgnoreCase(videoResolutionItems.get(i).getKey())) {
                            selected = i;
                            break;
                        }
                    }
                    HelmetMenuDialog dialog = HelmetMenuDialog.newInstance(TYPE_VIDEO_RESOLUTION, getString(R.string.video_resolution),
                            videoResolutionItems, selected);
                    dialog.show(getChildFragmentManager(), HelmetMenuDialog.TAG);
                } else if (sending && loaded) {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.response_empty);
                } else {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.loading);
                }
            }
        });
        captureResolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    showSetError();
                    return;
                }
                // Same gate as above, using captureResolutionItems and captureResolution, with
                // TYPE_CAPTURE_RESOLUTION as the dialog type.
                if (sending && loaded && captureResolutionItems.size() > 0 && !TextUtils.isEmpty(captureResolution)) {
                    int selected = 0;
                    for (int i = 0; i < captureResolutionItems.size(); i++) {
                        if (captureResolution.equalsIgnoreCase(captureResolutionItems.get(i).getKey())) {
                            selected = i;
                            break;
                        }
                    }
                    HelmetMenuDialog dialog = HelmetMenuDialog.newInstance(TYPE_CAPTURE_RESOLUTION, getString(R.string.capture_resolution),
                            captureResolutionItems, selected);
                    dialog.show(getChildFragmentManager(), HelmetMenuDialog.TAG);
                } else if (sending && loaded) {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.response_empty);
                } else {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.loading);
                }
            }
        });
        loopVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    showSetError();
                    return;
                }
                // Same gate as above, using loopVideoItems and loopVideo, with TYPE_LOOP_VIDEO as
                // the dialog type.
                if (sending && loaded && loopVideoItems.size() > 0 && !TextUtils.isEmpty(loopVideo)) {
                    int selected = 0;
                    for (int i = 0; i < loopVideoItems.size(); i++) {
                        if (loopVideo.equalsIgnoreCase(loopVideoItems.get(i).getKey())) {
                            selected = i;
                            break;
                        }
                    }
                    HelmetMenuDialog dialog = HelmetMenuDialog.newInstance(TYPE_LOOP_VIDEO, getString(R.string.Loop_video_time),
                            loopVideoItems, selected);
                    dialog.show(getChildFragmentManager(), HelmetMenuDialog.TAG);
                } else if (sending && loaded) {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.response_empty);
                } else {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.loading);
                }
            }
        });
        whiteBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as above, using whiteBalanceItems and whiteBalance, but it is reached
                // even while recording.
                if (sending && loaded && whiteBalanceItems.size() > 0 && !TextUtils.isEmpty(whiteBalance)) {
                    int selected = 0;
                    for (int i = 0; i < whiteBalanceItems.size(); i++) {
                        if (whiteBalance.equalsIgnoreCase(whiteBalanceItems.get(i).getKey())) {
                            selected = i;
                            break;
                        }
                    }
                    HelmetMenuDialog dialog = HelmetMenuDialog.newInstance(TYPE_WHITE_BALANCE, getString(R.string.white_balance),
                            whiteBalanceItems, selected);
                    dialog.show(getChildFragmentManager(), HelmetMenuDialog.TAG);
                } else if (sending && loaded) {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.response_empty);
                } else {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.loading);
                }
            }
        });
        syncTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clock sync needs no loaded menus and no status reply, only an address and Wi-Fi.
                // postCommand repeats this check before sending.
                if (TextUtils.isEmpty(cameraIp) || !DeviceIdHelper.isWifiConnected(getContext())) {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.helmet_network_error);
                    return;
                }
                String command = HelmetCommands.buildSyncTimeCommand(cameraIp);
                postCommand(command, TYPE_SYNC_TIME);
            }
        });
        videoTimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    showSetError();
                    return;
                }
                if (sending && loaded && videoTimerItems.size() > 0 && !TextUtils.isEmpty(videoTimer)) {
                    int selected = 0;
                    for (int i = 0; i < videoTimerItems.size(); i++) {
                        if (videoTimer.equalsIgnoreCase(videoTimerItems.get(i).getKey())) {
                            selected = i;
                            break;
                        }
                    }
                    // This row uses TYPE_SYNC_TIME, which matches the updateCameraState branch
                    // that stores videoTimer.
                    HelmetMenuDialog dialog = HelmetMenuDialog.newInstance(TYPE_SYNC_TIME, getString(R.string.video_timer),
                            videoTimerItems, selected);
                    dialog.show(getChildFragmentManager(), HelmetMenuDialog.TAG);

                } else if (sending && loaded) {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.response_empty);
                } else {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.loading);
                }

            }
        });
    }

    /**
     * Copies known keys out of the map, using names taken from string resources, then shows or
     * hides the optional rows and fills each TextView with a translated name. It returns early
     * when there is no view. A null or empty map shows the error view instead. A key missing from
     * the map leaves its field null, and the localize methods then return the text "null".
     */
    private void showSettings(Map<String, String> data) {
        if (getView() == null) {
            return;
        }
        if (data != null && data.keySet().size() > 0) {
            successView.setVisibility(View.VISIBLE);
            videoResolution = data.get(getString(R.string.Camera_Menu_VideoRes));
            captureResolution = data.get(getString(R.string.Camera_Menu_ImageRes));
            loopVideo = data.get(getString(R.string.Camera_Menu_LoopingVideo));
            whiteBalance = data.get(getString(R.string.Camera_Menu_AWB));
            firmwareVersion = data.get(getString(R.string.Camera_Menu_FWversion));
            parking = data.get(getString(R.string.Camera_Menu_Parking));
            sensorMode = data.get(getString(R.string.Camera_Menu_SensorMode));
            videoTimer = data.get(getString(R.string.Camera_Menu_Merge));

            // The camera reports missing settings as an empty value or the text "null"
            if (TextUtils.isEmpty(sensorMode) || "null".equalsIgnoreCase(sensorMode)) {
                // The divider is hidden and shown together with the sensor mode row.
                sensorModeLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                sensorModeValue.setText(localizeSensorMode(sensorMode));
                sensorModeLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
            if(TextUtils.isEmpty(videoTimer) || "null".equalsIgnoreCase(videoTimer)){
                // The row is looked up by R.id.videoTimer, not through videoTimerLayout; getView()
                // is checked for null at the start of this method.
                getView().findViewById(R.id.videoTimer).setVisibility(View.GONE);
            }else{
                getView().findViewById(R.id.videoTimer).setVisibility(View.VISIBLE);
                videoTimerValue.setText(localizeVideoTimer(videoTimer));
            }
            // These values are translated through their menu lists. If the lists have not arrived
            // yet, the raw keys are shown until applyMenuList calls this method again.
            videoResolutionValue.setText(localizeVideoResolution(videoResolution));
            captureResolutionValue.setText(localizeCaptureResolution(captureResolution));
            loopVideoValue.setText(localizeLoopVideo(loopVideo));
            // localizeSensorModeName searches whiteBalanceItems, so this is the white balance
            // translation.
            whiteBalanceValue.setText(localizeSensorModeName(whiteBalance));

            // Firmware version and the parking value are shown without any lookup in a menu list.
            firmwareVersionValue.setText(firmwareVersion);
            sdcardUsageValue.setText(parking);
            // Hides the error view, which may still be visible from an earlier empty reply.
            errorView.setVisibility(View.GONE);
        } else {
            successView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void showSetError(){
        ErrorDialog dialog = new ErrorDialog(getActivity(),getActivity().getString(R.string.helmet_set_error));
    }

    /**
     * Translates a raw key into its display value by scanning the list, ignoring case. When the
     * lists are not loaded, the list is empty or no key matches, the key itself is returned, and a
     * null key becomes "null" through string concatenation. For example, key "hd" with an item
     * ("HD", "720p") returns "720p".
     */
    public final String localizeVideoResolution(String key) {
        String name = "" + key;
        if (loaded && videoResolutionItems.size() > 0 && !TextUtils.isEmpty(key)) {
            for (CameraMenuItem item : videoResolutionItems) {
                if (key.equalsIgnoreCase(item.getKey())) {
                    name = item.getValue();
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Same lookup as localizeVideoResolution, applied to captureResolutionItems.
     */
    private String localizeCaptureResolution(String key) {
        String name = "" + key;
        if (loaded && captureResolutionItems.size() > 0 && !TextUtils.isEmpty(key)) {
            for (CameraMenuItem item : captureResolutionItems) {
                if (key.equalsIgnoreCase(item.getKey())) {
                    name = item.getValue();
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Same lookup as localizeVideoResolution, applied to loopVideoItems.
     */
    public final String localizeLoopVideo(String key) {
        String name = "" + key;
        if (loaded && loopVideoItems.size() > 0 && !TextUtils.isEmpty(key)) {
            for (CameraMenuItem item : loopVideoItems) {
                if (key.equalsIgnoreCase(item.getKey())) {
                    name = item.getValue();
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Same lookup as localizeVideoResolution, applied to whiteBalanceItems.
     */
    private String localizeSensorModeName(String key) {
        String name = "" + key;
        if (loaded && whiteBalanceItems.size() > 0 && !TextUtils.isEmpty(key)) {
            for (CameraMenuItem item : whiteBalanceItems) {
                if (key.equalsIgnoreCase(item.getKey())) {
                    name = item.getValue();
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Same lookup as localizeVideoResolution, applied to sensorModeItems.
     */
    public final String localizeSensorMode(String key) {
        String name = "" + key;
        if (loaded && sensorModeItems.size() > 0 && !TextUtils.isEmpty(key)) {
            for (CameraMenuItem item : sensorModeItems) {
                if (key.equalsIgnoreCase(item.getKey())) {
                    name = item.getValue();
                    break;
                }
            }
        }
        return name;
    }


    /**
     * Unlike the other lookups, this one compares with equals, so case matters: key "On" does not
     * match an item key "on", and "On" is returned unchanged.
     */
    public final String localizeVideoTimer(String key) {

        String name = "" + key;
        if (loaded && videoTimerItems.size() > 0 && !TextUtils.isEmpty(key)) {
            for (CameraMenuItem item : videoTimerItems) {
                if (key.equals(item.getKey())) {
                    name = item.getValue();
                    break;
                }
            }
        }
        return name;
    }

    /**
     * A null or empty reply shows request_failed and leaves settings unchanged. Any other reply
     * replaces settings with the map from HelmetCommands.parseSettingsMap and shows it.
     */
    public final void parseSettings(String result) {
        if (!TextUtils.isEmpty(result)) {
            String[] lines = result.split("\n");
            if (lines != null && lines.length > 0) {
                settings.clear();
                // This new map is the one applyMenuList shows again if the menu lists arrive
                // later.
                settings = HelmetCommands.parseSettingsMap(result);
                showSettings(settings);
            } else {
                ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.response_empty);
            }
        } else {
            ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.request_failed);
        }
    }

    public final void onVideoResolutionResult(String result) {
    }

    private void onCaptureResolutionResult(String result) {
    }

    public final void onLoopVideoResult(String result) {
    }

    public final void onWhiteBalanceResult(String result) {
    }

    private void onReservedResult(String result) {
    }

    /**
     * Handles clock sync replies. Any reply without that sequence, including an empty one, shows
     * command_failed.
     */
    public final void onCommandResult(String result) {
        // The camera answers a successful command with "0\nOK"
        if (!TextUtils.isEmpty(result) && result.contains("0\nOK")) {
            ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.command_succeeded);
        } else {
            ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.command_failed);
        }
    }

    /**
     * Reads "status", "id", "name" and "type" from the event map. When the status is "true", it
     * stores id as the raw key for the given type and shows name directly, with no lookup in a
     * menu list. Any other status only shows command_failed.
     */
    @org.greenrobot.eventbus.Subscribe
    public void updateCameraState(Map<String, String> state) {
        String status = state.get("status");
        if (!TextUtils.isEmpty(status) && "true".equalsIgnoreCase(status)) {
            ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.command_succeeded);
            String value = state.get("id");
            String item = state.get("name");
            String index = state.get("index");
            // Integer.valueOf throws NumberFormatException when "type" is missing or not numeric.
            int type = Integer.valueOf(state.get("type"));
            if (type == TYPE_CAPTURE_RESOLUTION) {
                captureResolution = value;
                // Each TextView is null until onCreateView binds it, and events can arrive from
                // the time of registration in onCreate.
                if (captureResolutionValue != null) {
                    captureResolutionValue.setText(item);
                }
            } else if (type == TYPE_VIDEO_RESOLUTION) {
                videoResolution = value;
                if (videoResolutionValue != null) {
                    videoResolutionValue.setText(item);
                }
            } else if (type == TYPE_LOOP_VIDEO) {
                loopVideo = value;
                if (loopVideoValue != null) {
                    loopVideoValue.setText(item);
                }
            } else if (type == TYPE_WHITE_BALANCE) {
                whiteBalance = value;
                if (whiteBalanceValue != null) {
                    whiteBalanceValue.setText(item);
                }
            } else if (type == TYPE_SENSOR_MODE) {
                sensorMode = value;
                if (sensorModeValue != null) {
                    sensorModeValue.setText(item);
                }
            } else if (type == TYPE_SYNC_TIME) {
                videoTimer = value;
                if(videoTimerValue != null){
                    videoTimerValue.setText(item);
                }
            }
        } else {
            ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.command_failed);
        }
    }

    /**
     * Ignores events while the fragment has no context. Any state other than a connection to the
     * helmet host clears cameraIp to "", so commands stop until the next matching event sets the
     * address again.
     */
    @org.greenrobot.eventbus.Subscribe
    public void updateWifiState(WiFiBroadcastReceiver.ConnectionStatus state) {
        if(getContext() != null){
            // Only the helmet camera's own access point address counts as connected
            if (state != null && state.isConnected() && app.util.AppEnvironment.getHelmetHost().equals(state.getIp())) {
                cameraIp = state.getIp();
            } else {
                cameraIp = "";
                if (visibleToUser) {
                    ToastUtils.showShortToastIn(ApplicationMain.getAppContext(), R.string.helmet_network_error);
                }
            }
        }
    }
}
