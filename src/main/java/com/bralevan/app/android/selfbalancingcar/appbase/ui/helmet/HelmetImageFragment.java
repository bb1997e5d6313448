/*
 * Shows one image stored on a helmet camera, fetched over HTTP from the camera's address, with a
 * menu to download it to external storage or delete it on the camera. onCreate reads the file and
 * position from the arguments and takes the camera ip only when the helmet is connected.
 * onCreateView binds the views and starts the load, and setUserVisibleHint starts it again when
 * the page becomes visible and no image has arrived yet. A Wi-Fi status event on the EventBus
 * replaces the ip, and a successful delete posts the position string back onto the bus. Network
 * calls run on the io scheduler and report on the main thread, held in a CompositeSubscription
 * that onDestroy unsubscribes.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.DownloadIntentService;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.WiFiBroadcastReceiver;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity.HelmetFile;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import app.helmet.video.DeviceIdHelper;
import app.http.OkHttpClientWrapper;
import app.popup.PopupListWindow;
import app.util.FileUtils;
import app.util.Logger;
import app.util.ToastUtils;

import uk.co.senab.photoview.PhotoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.signature.StringSignature;

public class HelmetImageFragment extends Fragment {

    public static final String TAG = "j";
    public static final String KEY_HELMET_FILE = "helmet_file";
    public static final String KEY_POSITION = "position";

    /**
     * Both are read from the arguments in onCreate; position is never parsed and is only logged
     * and posted to the bus after a delete.
     */
    public HelmetFile helmetFile;
    public String position;

    /**
     * Null or empty means no camera is reachable, and every network action checks this first;
     * onCreate sets it only when the helmet is connected, and updateWifiState replaces it later.
     */
    public String ip;

    public PhotoView photoView;
    public ProgressBar progressBar;
    /**
     * Set true only when Glide delivers the image, and false after a failure or a new view;
     * loadImage and setUserVisibleHint start no new load while it is true.
     */
    public volatile boolean loading;
    public String imageUrl;

    /**
     * Mirrors setUserVisibleHint so that load failures and Wi-Fi loss show a toast only for the
     * page the user is looking at.
     */
    public boolean visible;

    /**
     * Guards the check of photoView and loading against starting a Glide request in loadImage.
     */
    public Object lock = new Object();
    /**
     * Created in onCreate and unsubscribed and nulled in onDestroy; deleteFile adds to it, so a
     * delete must run between those two calls.
     */
    public rx.subscriptions.CompositeSubscription subscriptions;

    /**
     * position travels with the file so a successful delete can pass it on with the bus post in
     * onNext.
     */
    public static HelmetImageFragment newInstance(String position, HelmetFile helmetFile) {
        HelmetImageFragment fragment = new HelmetImageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_HELMET_FILE, helmetFile);
        bundle.putString(KEY_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends the camera's delete command for this file; for example an id "/SD/Photo/a.jpg" becomes
     * the property "$SD$Photo$a.jpg".
     */
    private void deleteFile() {
        if (helmetFile != null && !TextUtils.isEmpty(helmetFile.getId()) && !TextUtils.isEmpty(ip)) {
            MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "helmet_click_delete");
            // the camera expects the file path with '/' replaced by '$'
            final String url = "http://" + ip + "/cgi-bin/Config.cgi?action=del&property=" + helmetFile.getId().replace("/", "$");
            rx.Subscription subscription = rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
                @Override
                public void call(rx.Subscriber<? super String> subscriber) {
                    // Runs on an io thread; only an IOException is passed to onError.
                    try {
                        String response = OkHttpClientWrapper.getInstance().getText(url);
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(scheduler.android.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // A timeout gets its own message, and every other error shares the
                            // generic network message.
                            if (e instanceof SocketTimeoutException) {
                                ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.timeout);
                            } else {
                                ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.helmet_network_error);
                            }
                        }

                        @Override
                        public void onNext(String s) {
                            Logger.logDebug(TAG, "response:" + s);
                            if (!TextUtils.isEmpty(s)) {
                                // Any response that contains "OK" anywhere counts as success, and
                                // the position string is posted to the default EventBus for String
                                // subscribers.
                                if (s.indexOf("OK") >= 0) {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(position);
                                    ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.delete_ok);
                                } else {
                                    ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.delete_no);
                                }
                            } else {
                                // An empty body is treated as a failed request rather than as a
                                // refusal.
                                ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.request_failed);
                            }
                        }
                    });
            // Kept so onDestroy can cancel a request still in flight and no toast fires after the
            // fragment is gone.
            subscriptions.add(subscription);
        } else {
            // Reached when there is no file id or no camera ip.
            ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.network_configurations);
        }
    }

    private void showMoreMenu(View v) {
        final PopupListWindow popup = new PopupListWindow(v.getContext(), new PopupListWindow.PopupItemAdapter());
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item 0 downloads and item 1 asks to delete; any other item leaves the popup open
                // and does nothing.
                if (position == 0) {
                    downloadHelmetFile();
                    popup.dismiss();
                } else if (position == 1) {
                    showDeleteConfirm();
                    popup.dismiss();
                }
            }
        });
        popup.showAsDropDown(v);
    }

    private void startDownloadService(String url, String fileName) {
        DownloadIntentService.startDownload(getContext(), url, fileName);
    }

    private void downloadHelmetFile() {
        if (helmetFile != null && !TextUtils.isEmpty(helmetFile.getId()) && !TextUtils.isEmpty(ip)) {
            try {
                String url = "http://" + ip + helmetFile.getId();
                final String fileName = helmetFile.getId().substring(helmetFile.getId().lastIndexOf("/") + 1);
                File helmetDir = FileUtils.ensureExternalDir(FileUtils.appDirName);
                File targetFile = new File(helmetDir, fileName);
                // A file of the same name already in the app directory makes the user confirm
                // before the download service runs again.
                if (targetFile.exists()) {
                    HelmetConfirmDialog.newInstanceWithoutCode(getString(R.string.warning), getString(R.string.download_warning_file),
                            new HelmetConfirmDialog.HelmetDialogListener() {
                                @Override
                                public void onConfirm(Dialog dialog, View view) {
                                    startDownloadService(url, fileName);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancel(Dialog dialog, View view) {
                                    dialog.dismiss();
                                }
                            }).show(getChildFragmentManager(), "DialogHelmet");
                } else {
                    startDownloadService(url, fileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.request_failed);
            }
        } else {
            ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.helmet_network_error);
        }
    }

    private void loadImage() {
        if (helmetFile != null && !TextUtils.isEmpty(helmetFile.getId()) && !TextUtils.isEmpty(ip)) {
            imageUrl = "http://" + ip + helmetFile.getId();
            Logger.logDebug(TAG, "load image in page " + position);
            synchronized (lock) {
                // Starts nothing when the view is not built yet or an image is already shown.
                if (photoView != null && !loading) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The signature from HelmetFile.describe joins Glide's cache key, so a file
                    // whose description differs is fetched again rather than taken from the cache;
                    // the application context means the request does not follow this fragment's
                    // lifecycle.
                    Glide.with(ApplicationMain.getAppContext()).load(imageUrl).signature(new StringSignature(HelmetFile.describe(helmetFile))).dontAnimate().into(new GlideDrawableImageViewTarget(photoView) {
                        @Override
                        public void onResourceReady(GlideDrawable imageDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            super.onResourceReady(imageDrawable, glideAnimation);
                            progressBar.setVisibility(View.GONE);
                            // Marks success, so later visibility changes do not reload the image.
                            loading = true;
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            progressBar.setVisibility(View.GONE);
                            // Clearing the flag lets the next setUserVisibleHint(true) try again.
                            loading = false;
                            if (visible) {
                                if (e instanceof SocketTimeoutException) {
                                    ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.timeout);
                                } else {
                                    ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.load_image_failed);
                                }
                            }
                        }
                    });
                }
            }
        } else {
            ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.load_image_failed);
        }
    }

    /**
     * The delete runs only from the confirm button; cancel just closes the dialog.
     */
    private void showDeleteConfirm() {
        HelmetConfirmDialog.newInstanceWithoutCode(getString(R.string.warning), getString(R.string.delete_warning_file),
                new HelmetConfirmDialog.HelmetDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog, View view) {
                        deleteFile();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }).show(getChildFragmentManager(), "DialogHelmet");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Made before any request can be added to it.
        subscriptions = new rx.subscriptions.CompositeSubscription();
        // Paired with the unregister(this) call in onDestroy on the same object.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        if (getArguments() != null) {
            helmetFile = getArguments().getParcelable(KEY_HELMET_FILE);
            position = getArguments().getString(KEY_POSITION);
        }

        // When the helmet is not connected, ip stays null until updateWifiState sets it.
        if (DeviceIdHelper.isHelmetConnected(getContext())) {
            ip = DeviceIdHelper.getHelmetIp(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_helmet_image, container, false);
        view.findViewById(R.id.action_bar_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        TextView title = (TextView) view.findViewById(R.id.action_bar_title);
        if (helmetFile != null && !TextUtils.isEmpty(helmetFile.getId())) {
            // The title uses the same last-segment rule as the downloaded file name.
            title.setText("" + helmetFile.getId().substring(helmetFile.getId().lastIndexOf("/") + 1));
        }
        photoView = (PhotoView) view.findViewById(R.id.photoView);
        // A new view has no image yet, so the flag is cleared before loadImage below runs.
        loading = false;
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        view.findViewById(R.id.action_bar_button_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });
        // Loads as soon as the view exists, whether or not the page is visible; visibility only
        // decides whether failures are shown.
        loadImage();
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
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Can run before onCreateView, when photoView is still null; then it only records the flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        if (visible && photoView != null && !loading) {
            loadImage();
        }
    }

    /**
     * Any status that is not connected to the helmet host clears ip, so the later delete, download
     * or load shows its own error; the network toast here appears only while visible.
     */
    @org.greenrobot.eventbus.Subscribe
    public void updateWifiState(WiFiBroadcastReceiver.ConnectionStatus status) {
        // Returns when the fragment is not attached to a context.
        if (getContext() == null) {
            return;
        }
        // only the helmet camera's own address is accepted
        if (status != null && status.isConnected() && app.util.AppEnvironment.getHelmetHost().equals(status.getIp())) {
            ip = status.getIp();
        } else {
            ip = "";
            if (visible) {
                ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.helmet_network_error);
            }

        }
    }
}
