/*
 * Shows the helmet camera's current settings and lets the user change them. Two async loads feed
 * the screen: onCreate starts parsing the menu definitions (the selectable items for each
 * setting), and onCreateView sends a settings query whose reply handleResponse parses into
 * settingsMap for showSettings. Either load can finish first, so settingsReady and menuLoaded gate
 * the row taps, and applyMenuList shows stored settings again once names are known. Tapping a row
 * opens a single-choice dialog at the current item. updateCameraState takes a result map and
 * updates the matching id and label. The subscription container collects the async work until
 * onDestroy.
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

import e0.CameraCommandClient;
import e0.CameraMenuParser;
import e0.NetworkUtils;

import g0.CameraHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m7.Observable;
import m7.Subscriber;
import m7.Subscription;

import o0.ErrorDialog;

import org.xmlpull.v1.XmlPullParserException;

import p7.a_2;

import r0.AppLog;
import r0.ToastUtils;

import rx.subscriptions.b_2;

import u7.c_2;

import v6.EventBus;
import v6.Subscribe;

/**
 * 摄像头设置页面
 *
 * @see CameraMenu
 * @see CameraMenuItem
 * @see CameraCommandClient
 */

public class FragmentHelmetCameraMenu extends Fragment {
    public static final String LOG_TAG = FragmentHelmetCameraMenu.class.getSimpleName();

    //每个请求设置参数的ID
    public static final int TYPE_QUERY_MENU = 0;//查询摄像头当前设置
    public static final int TYPE_VIDEO_RESOLUTION = 1;//视频分辨率
    public static final int TYPE_CAPTURE_RESOLUTION = 2;//拍照分辨率
    public static final int TYPE_LOOP_VIDEO = 3;//自动录制时长
    public static final int TYPE_WHITE_BALANCE = 4;//白平衡
    /**
     * When sendCommand is given this type, handleResponse passes the reply to handleCommandResult.
     * updateCameraState also uses this type to set videoTimerId.
     */
    public static final int TYPE_VIDEO_TIMER = 5;//录像定时，同步时间命令的结果也按此类型处理
    public static final int TYPE_SYNC_TIME = 6;
    public static final int TYPE_SENSOR_MODE = 7;//传感器模式
    public static final int TYPE_RESERVED_8 = 8;//预留，暂未使用
    /**
     * newInstance writes this argument key and onCreate reads it back into recording.
     */
    public static final String RECORDING_KEY = "recording";

    //摄像头IP地址
    public String cameraHost;
    /**
     * Holds the latest parsed query reply, keyed by the text of the Camera_Menu_* string
     * resources. handleSettingsResponse clears the old map and replaces the field with a new one.
     * applyMenuList reads whatever map the field holds at that moment.
     */
    public Map<String, String> settingsMap = new HashMap<>();

    //页面是否可见、是否正在录像
    public boolean visibleToUser;
    /**
     * Set only from the fragment argument. When it is true, every choice row except white balance
     * shows the error dialog instead of a choice dialog. The sync time row does not check it.
     */
    public boolean recording;
    //是否已获取
    public boolean settingsReady;
    /**
     * settingsReady above and this flag are each set when their load finishes, whether it
     * succeeded or failed. A failed load therefore moves row taps from the loading toast to the
     * response_empty toast rather than leaving them stuck.
     */
    public boolean menuLoaded;

    /**
     * These hold the raw ids the camera reports for each setting. showSettings fills them from
     * settingsMap and updateCameraState overwrites one of them after a change. The row handlers
     * match them case-insensitively against item ids to preselect an item.
     */
    public String videoResId;
    public String imageResId;
    public String loopVideoId;
    public String videoTimerId;
    public String whiteBalanceId;
    /**
     * The firmware version and the value read under the Camera_Menu_Parking key are shown as they
     * are, with no name lookup.
     */
    public String firmwareVersion;
    public String sdcardUsage;
    public String sensorModeId;

    /**
     * These lists hold the options for each setting. applyMenuList fills them from the menus whose
     * ids are Videores, Imageres, LoopingVideo, AWB, SensorMode and UserSetMerge, in field order.
     * They feed both the choice dialogs and the id-to-name lookups, and they stay empty until the
     * parse succeeds.
     */
    public ArrayList<CameraMenuItem> videoResItems = new ArrayList<>();
    public ArrayList<CameraMenuItem> imageResItems = new ArrayList<>();
    public ArrayList<CameraMenuItem> loopVideoItems = new ArrayList<>();
    public ArrayList<CameraMenuItem> whiteBalanceItems = new ArrayList<>();
    public ArrayList<CameraMenuItem> sensorModeItems = new ArrayList<>();
    public ArrayList<CameraMenuItem> videoTimerItems = new ArrayList<>();

    //视图
    public View backButton;
    /**
     * showSettings switches between successView and errorView. The divider is shown and hidden
     * together with the sensor mode row.
     */
    public View errorView, successView, dividerLine;
    public View videoResLayout, imageResLayout, loopVideoLayout, whiteBalanceLayout;
    public View syncTimeLayout, firmwareLayout, videoTimerLayout, sensorModeLayout;

    public TextView videoResValue, imageResValue, loopVideoValue, whiteBalanceValue;
    public TextView syncTimeValue, firmwareValue, sdcardValue, videoTimerValue, sensorModeValue;

    /**
     * Collects the menu and command work so that onDestroy can unsubscribe it all at once. It is
     * created in onCreate and set to null after unsubscribing.
     */
    public b_2 subscription;
    /**
     * Created in onCreateView. sendCommand shows it before any other check and dismisses it on
     * every path.
     */
    public ProgressDialog progressDialog;

    /**
     * Puts recording in the fragment arguments, which Android keeps when it recreates the
     * fragment. onCreate reads the flag back.
     */
    public static FragmentHelmetCameraMenu newInstance(boolean recording) {
        FragmentHelmetCameraMenu fragment = new FragmentHelmetCameraMenu();
        Bundle args = new Bundle();
        args.putBoolean(RECORDING_KEY, recording);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 解析摄像头菜单xml
     */
    public final void loadMenus() {
        // Parses the menu definitions using the activity. Both IOException and
        // XmlPullParserException go to onError, so any parse failure ends in a toast.
        Subscription menuSubscription = Observable.w0(new Observable.OnSubscribe<List<CameraMenu>>() {
            @Override
            public void call(Subscriber<? super List<CameraMenu>> subscriber) {
                try {
                    List<CameraMenu> list = CameraMenuParser.parse(getActivity());
                    subscriber.onNext(list);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                } catch (XmlPullParserException e) {
                    subscriber.onError(e);
                }
            }
        }).x4(c_2.e())
                .M2(a_2.b())
                .s4(new Subscriber<List<CameraMenu>>() {
                    @Override
                    public void onCompleted() {
                        AppLog.d(LOG_TAG, " onCompleted ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Marked as loaded even when parsing fails, so taps stop showing the
                        // loading toast. The item lists keep their previous contents, which are
                        // empty on the first load.
                        menuLoaded = true;
                        // A socket timeout gets its own message. Every other failure shows the
                        // generic network error.
                        if (e instanceof SocketTimeoutException) {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.timeout);
                        } else {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
                        }
                    }

                    @Override
                    public void onNext(List<CameraMenu> cameraMenus) {
                        menuLoaded = true;
                        // If the settings query answered first, applyMenuList shows those settings
                        // again with display names.
                        applyMenuList(cameraMenus);
                    }
                });
        // Added to the shared container so that onDestroy ends this work too.
        subscription.a(menuSubscription);
    }

    /**
     * Clears and refills each list whose menu id matches, ignoring case, so an id of "videores"
     * still fills videoResItems. Menus with other ids are skipped, and a list whose menu is absent
     * keeps its old contents. A null list only shows request_failed; menuLoaded has already been
     * set by the caller.
     */
    public final void applyMenuList(List<CameraMenu> list) {
        AppLog.d(LOG_TAG, "list:" + list);
        if (list != null) {
            for (CameraMenu menu : list) {
                if ("Videores".equalsIgnoreCase(menu.getId())) {
                    videoResItems.clear();
                    videoResItems.addAll(menu.getItems());
                } else if ("Imageres".equalsIgnoreCase(menu.getId())) {
                    imageResItems.clear();
                    imageResItems.addAll(menu.getItems());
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
            if (settingsMap != null && !settingsMap.isEmpty()) {
                showSettings(settingsMap);
            }
        } else {
            ToastUtils.show(ApplicationMain.getInstance(), R.string.request_failed);
        }
    }

    /**
     * Looks up every view field and attaches the click handlers. It must run before showSettings
     * or sendCommand, which use these fields directly.
     */
    public final void bindViews(View view) {
        TextView title = (TextView) view.findViewById(R.id.action_bar_title);
        title.setText(R.string.camera_settings);

        backButton = view.findViewById(R.id.action_bar_button_back);
        errorView = view.findViewById(R.id.error);
        successView = view.findViewById(R.id.success);
        dividerLine = view.findViewById(R.id.line);

        sensorModeLayout = view.findViewById(R.id.layout_sensor_mode);
        videoResLayout = view.findViewById(R.id.layout_video_resolution);
        imageResLayout = view.findViewById(R.id.layout_camera_resolution);
        loopVideoLayout = view.findViewById(R.id.layout_loop_video);
        whiteBalanceLayout = view.findViewById(R.id.layout_white_balance);
        syncTimeLayout = view.findViewById(R.id.layout_sync_time);
        videoTimerLayout = view.findViewById(R.id.layout_video_timer);
        firmwareLayout = view.findViewById(R.id.layout_firmware_version);

        sensorModeValue = (TextView) view.findViewById(R.id.value_sensor_mode);
        videoResValue = (TextView) view.findViewById(R.id.value_video_resolution);
        imageResValue = (TextView) view.findViewById(R.id.value_camera_resolution);
        loopVideoValue = (TextView) view.findViewById(R.id.value_loop_video);
        whiteBalanceValue = (TextView) view.findViewById(R.id.value_white_balance);
        syncTimeValue = (TextView) view.findViewById(R.id.value_sync_time);
        firmwareValue = (TextView) view.findViewById(R.id.value_firmware_version);
        sdcardValue = (TextView) view.findViewById(R.id.value_sdcard_usage);
        videoTimerValue = (TextView) view.findViewById(R.id.value_video_timer);

        // Returns through the activity's back handling.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Each choice row follows the same order of checks. A recording block comes first. The
        // dialog opens only when both loads are done, the list is non-empty and a current id
        // exists. If both loads are done but data is missing, response_empty is shown; otherwise
        // the loading toast appears.
        sensorModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recording) {
                    showErrorDialog();
                    return;
                }
                if (settingsReady && menuLoaded && sensorModeItems.size() > 0 && !TextUtils.isEmpty(sensorModeId)) {
                    // Preselects the item whose id matches the current one. With no match the
                    // index stays 0: for example, current id "X" against items [A, B] opens with A
                    // checked.
                    int index = 0;
                    for (int i = 0; i < sensorModeItems.size(); i++) {
                        if (sensorModeId.equalsIgnoreCase(sensorModeItems.get(i).getId())) {
                            index = i;
                            break;
                        }
                    }
                    // Passes TYPE_SENSOR_MODE with the list, the same type value that
                    // updateCameraState switches on.
                    DialogHelmetSingleChoiceCustom.newInstance(TYPE_SENSOR_MODE, getString(R.string.sensor_mode), sensorModeItems, index)
                           .show(getChildFragmentManager(), DialogHelmetSingleChoiceCustom.TAG);
                } else if (settingsReady && menuLoaded) {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.response_empty);
                } else {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.loading);
                }
            }
        });

        // Uses the same gate and preselection as the sensor mode row, applied to video resolution.
        videoResLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recording) {
                    showErrorDialog();
                    return;
                }
                if (settingsReady && menuLoaded && videoResItems.size() > 0 && !TextUtils.isEmpty(videoResId)) {
                    int index = 0;
                    for (int i = 0; i < videoResItems.size(); i++) {
                        if (videoResId.equalsIgnoreCase(videoResItems.get(i).getId())) {
                            index = i;
                            break;
                        }
                    }
                    DialogHelmetSingleChoiceCustom.newInstance(TYPE_VIDEO_RESOLUTION, getString(R.string.video_resolution), videoResItems, index)
                           .show(getChildFragmentManager(), DialogHelmetSingleChoiceCustom.TAG);
                } else if (settingsReady && menuLoaded) {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.response_empty);
                } else {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.loading);
                }
            }
        });

        // Uses the same gate and preselection, applied to capture resolution.
        imageResLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recording) {
                    showErrorDialog();
                    return;
                }
                if (settingsReady && menuLoaded && imageResItems.size() > 0 && !TextUtils.isEmpty(imageResId)) {
                    int index = 0;
                    for (int i = 0; i < imageResItems.size(); i++) {
                        if (imageResId.equalsIgnoreCase(imageResItems.get(i).getId())) {
                            index = i;
                            break;
                        }
                    }
                    DialogHelmetSingleChoiceCustom.newInstance(TYPE_CAPTURE_RESOLUTION, getString(R.string.capture_resolution), imageResItems, index)
                           .show(getChildFragmentManager(), DialogHelmetSingleChoiceCustom.TAG);
                } else if (settingsReady && menuLoaded) {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.response_empty);
                } else {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.loading);
                }
            }
        });

        // Uses the same gate and preselection, applied to loop recording length.
        loopVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recording) {
                    showErrorDialog();
                    return;
                }
                if (settingsReady && menuLoaded && loopVideoItems.size() > 0 && !TextUtils.isEmpty(loopVideoId)) {
                    int index = 0;
                    for (int i = 0; i < loopVideoItems.size(); i++) {
                        if (loopVideoId.equalsIgnoreCase(loopVideoItems.get(i).getId())) {
                            index = i;
                            break;
                        }
                    }
                    DialogHelmetSingleChoiceCustom.newInstance(TYPE_LOOP_VIDEO, getString(R.string.Loop_video_time), loopVideoItems, index)
                           .show(getChildFragmentManager(), DialogHelmetSingleChoiceCustom.TAG);
                } else if (settingsReady && menuLoaded) {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.response_empty);
                } else {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.loading);
                }
            }
        });

        // Unlike the other choice rows, this one has no recording check, so it still opens while
        // recording.
        whiteBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingsReady && menuLoaded && whiteBalanceItems.size() > 0 && !TextUtils.isEmpty(whiteBalanceId)) {
                    int index = 0;
                    for (int i = 0; i < whiteBalanceItems.size(); i++) {
                        if (whiteBalanceId.equalsIgnoreCase(whiteBalanceItems.get(i).getId())) {
                            index = i;
                            break;
                        }
                    }
                    DialogHelmetSingleChoiceCustom.newInstance(TYPE_WHITE_BALANCE, getString(R.string.white_balance), whiteBalanceItems, index)
                           .show(getChildFragmentManager(), DialogHelmetSingleChoiceCustom.TAG);
                } else if (settingsReady && menuLoaded) {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.response_empty);
                } else {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.loading);
                }
            }
        });

        // Needs only a camera host and Wi-Fi, not the loaded settings or menus.
        syncTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(cameraHost) && NetworkUtils.isWifiConnected(getContext())) {
                    String command = CameraCommandClient.buildSyncTimeRequest(cameraHost);
                    // Sent as TYPE_VIDEO_TIMER, so the reply is judged by handleCommandResult's
                    // success check.
                    sendCommand(command, TYPE_VIDEO_TIMER);
                } else {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
                }
            }
        });

        // Uses the same gate and preselection as the other rows, applied to the video timer items
        // loaded from the UserSetMerge menu.
        videoTimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recording) {
                    showErrorDialog();
                    return;
                }
                if (settingsReady && menuLoaded && videoTimerItems.size() > 0 && !TextUtils.isEmpty(videoTimerId)) {
                    int index = 0;
                    for (int i = 0; i < videoTimerItems.size(); i++) {
                        if (videoTimerId.equalsIgnoreCase(videoTimerItems.get(i).getId())) {
                            index = i;
                            break;
                        }
                    }
                    DialogHelmetSingleChoiceCustom.newInstance(TYPE_VIDEO_TIMER, getString(R.string.video_timer), videoTimerItems, index)
                           .show(getChildFragmentManager(), DialogHelmetSingleChoiceCustom.TAG);
                } else if (settingsReady && menuLoaded) {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.response_empty);
                } else {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.loading);
                }
            }
        });
    }

    /**
     * Builds an ErrorDialog from the activity with the helmet_set_error text and does not keep the
     * instance.
     */
    public final void showErrorDialog() {
        new ErrorDialog(getActivity(), getActivity().getString(R.string.helmet_set_error));
    }

    /**
     * Takes the event's IP as the camera host only when connected and equal to one fixed address.
     * Any other state, including a null event, clears cameraHost, which makes sendCommand and the
     * sync row refuse to send. The toast appears only while the page is visible, and nothing
     * happens when there is no context.
     */
    @Subscribe
    public void updateWifiState(WiFiBroadcastReceiver.WifiStateEvent wifiState) {
        if (getContext() != null) {
            if (wifiState != null && wifiState.isConnected() && "203.0.113.1".equals(wifiState.getIpAddress())) {
                cameraHost = wifiState.getIpAddress();
            } else {
                cameraHost = "";
                if (visibleToUser) {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
                }
            }
        }
    }

    /**
     * Reads string values under status, id, name and type. Status must equal "true", ignoring
     * case. Type is parsed with Integer.valueOf, so a missing or non-numeric type throws
     * NumberFormatException. For example, {status=true, type=2, id=X, name=Y} sets imageResId to X
     * and shows Y. Types with no branch only show the success toast.
     */
    @Subscribe
    public void updateCameraState(Map<String, String> settings) {
        String resultStatus = settings.get("status");
        if (!TextUtils.isEmpty(resultStatus) && Boolean.TRUE.toString().equalsIgnoreCase(resultStatus)) {
            ToastUtils.show(ApplicationMain.getInstance(), R.string.command_succeeded);
            String value = settings.get("id");
            String name = settings.get("name");
            String index = settings.get("index");
            int updateType = Integer.valueOf(settings.get("type"));
            if (updateType == TYPE_CAPTURE_RESOLUTION) {
                imageResId = value;
                // The labels can still be null if this runs before onCreateView binds them, so
                // only the id is stored then.
                if (imageResValue != null) {
                    imageResValue.setText(name);
                }
            } else if (updateType == TYPE_VIDEO_RESOLUTION) {
                videoResId = value;
                if (videoResValue != null) {
                    videoResValue.setText(name);
                }
            } else if (updateType == TYPE_LOOP_VIDEO) {
                loopVideoId = value;
                if (loopVideoValue != null) {
                    loopVideoValue.setText(name);
                }
            } else if (updateType == TYPE_WHITE_BALANCE) {
                whiteBalanceId = value;
                if (whiteBalanceValue != null) {
                    whiteBalanceValue.setText(name);
                }
            } else if (updateType == TYPE_SENSOR_MODE) {
                sensorModeId = value;
                if (sensorModeValue != null) {
                    sensorModeValue.setText(name);
                }
            } else if (updateType == TYPE_VIDEO_TIMER) {
                videoTimerId = value;
                if (videoTimerValue != null) {
                    videoTimerValue.setText(name);
                }
            }
        } else {
            ToastUtils.show(ApplicationMain.getInstance(), R.string.command_failed);
        }
    }

    /**
     * Shows the progress dialog, then checks host and Wi-Fi, dismissing at once if either is
     * missing. On success it dismisses and dispatches the reply by type. On error it swaps the
     * message for a timeout or network text and dismisses 800 ms later. The type is captured here
     * so that the reply handling knows which request it answers.
     */
    public final void sendCommand(final String command, final int type) {
        progressDialog.show();
        if (!TextUtils.isEmpty(cameraHost) && NetworkUtils.isWifiConnected(getContext())) {
            Subscription commandSubscription = Observable.w0(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    try {
                        String res = CameraHttpClient.getInstance().send(command);
                        subscriber.onNext(res);
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        subscriber.onError(e);
                    }
                }
            }).x4(c_2.d())
                                                        .M2(a_2.b())
                                                        .s4(new Subscriber<String>() {
                                                                       @Override
                                                                       public void onCompleted() {

                                                                       }

                                                                       @Override
                                                                       public void onError(Throwable e) {
                                                                           e.printStackTrace();
                                                                           // A failed settings query still marks settings as
                                                                           // fetched, so taps move from the loading toast to
                                                                           // response_empty.
                                                                           if (type == TYPE_QUERY_MENU) {
                                                                               settingsReady = true;
                                                                           }
                                                                           if (e instanceof SocketTimeoutException) {
                                                                               progressDialog.setMessage(getString(R.string.timeout));
                                                                           } else {
                                                                               progressDialog.setMessage(getString(R.string.helmet_network_error));
                                                                           }
                                                                           // backButton only provides a view to post the
                                                                           // delayed dismiss on. The short delay lets the error
                                                                           // message be read.
                                                                           backButton.postDelayed(new Runnable() {
                                                                               @Override
                                                                               public void run() {
                                                                                   progressDialog.dismiss();
                                                                               }
                                                                           }, 800);
                                                                       }

                                                                       @Override
                                                                       public void onNext(String s) {
                                                                           AppLog.d(LOG_TAG, "result:\n" + s);
                                                                           progressDialog.dismiss();
                                                                           handleResponse(s, type);
                                                                       }
                                                                   });
            // Kept with the menu work so that onDestroy ends any command still running.
            subscription.a(commandSubscription);
        } else {
            progressDialog.dismiss();
            ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
        }
    }

    /**
     * Routes the reply by the type given to sendCommand. The query type sets settingsReady before
     * parsing, so that flag is true when showSettings runs. A type with no branch leaves the reply
     * unhandled.
     */
    public final void handleResponse(String text, int updateType) {
        if (updateType == TYPE_QUERY_MENU) {
            settingsReady = true;
            handleSettingsResponse(text);
        } else if (updateType == TYPE_VIDEO_RESOLUTION) {
            handleVideoResolution(text);
        } else if (updateType == TYPE_CAPTURE_RESOLUTION) {
            handleCaptureResolution(text);
        } else if (updateType == TYPE_LOOP_VIDEO) {
            handleLoopVideo(text);
        } else if (updateType == TYPE_WHITE_BALANCE) {
            handleWhiteBalance(text);
        } else if (updateType == TYPE_VIDEO_TIMER) {
            handleCommandResult(text);
        } else if (updateType == TYPE_SYNC_TIME) {
            handleSyncTime(text);
        }
    }

    public final void handleSyncTime(String text) {

    }

    public final void handleWhiteBalance(String text) {

    }

    public final void handleLoopVideo(String text) {

    }

    public final void handleCaptureResolution(String text) {

    }

    /**
     * Counts as success only when the reply contains a "0" line followed by "OK". For example,
     * "0\nOK\n" shows command_succeeded, while an empty or null reply, or one without that
     * sequence, shows command_failed.
     */
    public final void handleCommandResult(String text) {
        if (!TextUtils.isEmpty(text) && text.contains("0\nOK")) {
            ToastUtils.show(ApplicationMain.getInstance(), R.string.command_succeeded);
        } else {
            ToastUtils.show(ApplicationMain.getInstance(), R.string.command_failed);
        }
    }

    public final void handleVideoResolution(String text) {

    }

    /**
     * Null or empty text shows request_failed. Otherwise the old map is emptied and replaced by
     * the result of CameraCommandClient.parseSettings, which is shown straight away; showSettings
     * itself handles a null or empty result.
     */
    public final void handleSettingsResponse(String text) {
        if (!TextUtils.isEmpty(text)) {
            String[] lines = text.split("\n");
            if (lines != null && lines.length > 0) {
                settingsMap.clear();
                settingsMap = CameraCommandClient.parseSettings(text);
                showSettings(settingsMap);
            } else {
                ToastUtils.show(ApplicationMain.getInstance(), R.string.response_empty);
            }
        } else {
            ToastUtils.show(ApplicationMain.getInstance(), R.string.request_failed);
        }
    }

    /**
     * Returns early when there is no view, because every later step writes to bound views. A null
     * or empty map shows the error view. Otherwise each id is read under the text of its
     * Camera_Menu string resource, and its row shows the matching item name or the raw id.
     */
    public final void showSettings(Map<String, String> settings) {
        if (getView() == null) {
            return;
        }
        if (settings != null && settings.keySet().size() > 0) {
            successView.setVisibility(View.VISIBLE);
            videoResId = settings.get(getString(R.string.Camera_Menu_VideoRes));
            imageResId = settings.get(getString(R.string.Camera_Menu_ImageRes));
            loopVideoId = settings.get(getString(R.string.Camera_Menu_LoopingVideo));
            whiteBalanceId = settings.get(getString(R.string.Camera_Menu_AWB));
            firmwareVersion = settings.get(getString(R.string.Camera_Menu_FWversion));
            sdcardUsage = settings.get(getString(R.string.Camera_Menu_Parking));
            sensorModeId = settings.get(getString(R.string.Camera_Menu_SensorMode));
            videoTimerId = settings.get(getString(R.string.Camera_Menu_Merge));

            // The sensor mode row and its divider appear only when the camera reported a value
            // other than the literal text "null". The video timer container below follows the same
            // rule.
            if (!TextUtils.isEmpty(sensorModeId) && !"null".equalsIgnoreCase(sensorModeId)) {
                sensorModeValue.setText(getSensorModeName(sensorModeId));
                sensorModeLayout.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
            } else {
                dividerLine.setVisibility(View.GONE);
                sensorModeLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(videoTimerId) && !"null".equalsIgnoreCase(videoTimerId)) {
                getView().findViewById(R.id.videoTimer).setVisibility(View.VISIBLE);
                videoTimerValue.setText(getVideoTimerName(videoTimerId));
            } else {
                getView().findViewById(R.id.videoTimer).setVisibility(View.GONE);
            }
            // These rows have no presence check. A missing id reaches the name getters as null and
            // is shown as the text "null" through their "" + id fallback.
            videoResValue.setText(getVideoResName(videoResId));
            imageResValue.setText(getImageResName(imageResId));
            loopVideoValue.setText(getLoopVideoName(loopVideoId));
            whiteBalanceValue.setText(getWhiteBalanceName(whiteBalanceId));
            firmwareValue.setText(firmwareVersion);
            sdcardValue.setText(sdcardUsage);
            // Hiding the error view here undoes an earlier empty result once a later map has
            // entries.
            errorView.setVisibility(View.GONE);
        } else {
            successView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts from "" + id, so a null id becomes "null". The first item whose id matches, ignoring
     * case, replaces it with its name. For example, id "1" with an item (1, P) gives P. Before the
     * menus load, or with no match, the raw "1" is returned.
     */
    public final String getImageResName(String id) {
        String value = "" + id;
        if (menuLoaded && imageResItems.size() > 0 && !TextUtils.isEmpty(id)) {
            for (CameraMenuItem item : imageResItems) {
                if (id.equalsIgnoreCase(item.getId())) {
                    value = item.getName();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Does the same lookup over the video resolution items.
     */
    public final String getVideoResName(String id) {
        String value = "" + id;
        if (menuLoaded && videoResItems.size() > 0 && !TextUtils.isEmpty(id)) {
            for (CameraMenuItem item : videoResItems) {
                if (id.equalsIgnoreCase(item.getId())) {
                    value = item.getName();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Does the same lookup over the white balance items.
     */
    public final String getWhiteBalanceName(String id) {
        String value = "" + id;
        if (menuLoaded && whiteBalanceItems.size() > 0 && !TextUtils.isEmpty(id)) {
            for (CameraMenuItem item : whiteBalanceItems) {
                if (id.equalsIgnoreCase(item.getId())) {
                    value = item.getName();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Does the same lookup over the loop recording items.
     */
    public final String getLoopVideoName(String id) {
        String value = "" + id;
        if (menuLoaded && loopVideoItems.size() > 0 && !TextUtils.isEmpty(id)) {
            for (CameraMenuItem item : loopVideoItems) {
                if (id.equalsIgnoreCase(item.getId())) {
                    value = item.getName();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Does the same lookup over the sensor mode items.
     */
    public final String getSensorModeName(String id) {
        String value = "" + id;
        if (menuLoaded && sensorModeItems.size() > 0 && !TextUtils.isEmpty(id)) {
            for (CameraMenuItem item : sensorModeItems) {
                if (id.equalsIgnoreCase(item.getId())) {
                    value = item.getName();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Does the same lookup over the video timer items, but compares with equals, so the case of
     * the ids must match exactly.
     */
    public final String getVideoTimerName(String id) {
        String value = "" + id;
        if (menuLoaded && videoTimerItems.size() > 0 && !TextUtils.isEmpty(id)) {
            for (CameraMenuItem item : videoTimerItems) {
                if (id.equals(item.getId())) {
                    value = item.getName();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * The progress dialog is created before bindViews and sendCommand because sendCommand shows it
     * immediately. cameraHost starts as the gateway IP, and the settings query is sent again each
     * time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        View view = inflater.inflate(R.layout.fragment_camera_menu, container, false);
        bindViews(view);
        cameraHost = NetworkUtils.getGatewayIp(getContext());
        String command = CameraCommandClient.buildSettingsRequest(cameraHost);
        sendCommand(command, TYPE_QUERY_MENU);
        return view;
    }

    /**
     * The container must exist before loadMenus, which adds its work to it. The fragment is also
     * passed to the default EventBus here, and the recording flag is read from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscription = new b_2();
        EventBus.getDefault().v(this);
        if (getArguments() != null) {
            recording = getArguments().getBoolean(RECORDING_KEY);
        }
        loadMenus();
    }

    /**
     * Stores the visibility so that updateWifiState shows its network toast only while the page is
     * shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
    }

    /**
     * Passes the fragment to the default EventBus again, then ends all collected work and drops
     * the container. It also dismisses the progress dialog if it is still showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().A(this);
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
