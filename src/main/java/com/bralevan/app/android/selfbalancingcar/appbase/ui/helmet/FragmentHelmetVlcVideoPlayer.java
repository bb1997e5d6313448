/*
 * Streams one helmet-camera file with libVLC over HTTP and offers to download or delete it.
 * onCreate reads the HelmetFile from the arguments and binds MediaPlayerService. Each onStart
 * builds a fresh LibVLC and MediaPlayer, and onStop releases them, so a player exists only between
 * those two calls. Delete sends a background request and, when the reply contains "OK", posts the
 * page index on EventBus. Download passes the URL and file name to DownloadIntentService, asking
 * before it replaces an existing local file.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.DownloadIntentService;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.MediaPlayerService;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity.HelmetFile;
import com.umeng.analytics.MobclickAgent;

import app.http.OkHttpClientWrapper;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import app.popup.PopupListWindow;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

import scheduler.android.AndroidSchedulers;

import app.util.AppEnvironment;
import app.util.FileUtils;
import app.util.Logger;
import app.util.ToastUtils;

import rx.subscriptions.CompositeSubscription;

import rx.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class FragmentHelmetVlcVideoPlayer extends Fragment {

    public static final String TAG = "FragmentHelmetVlcVideoPlayer";

    /**
     * Its id is the file's path on the camera. It is appended to the host for the stream and
     * download URLs and, with slashes swapped, used in the delete request.
     */
    public HelmetFile helmetFile;
    public ProgressBar progressBar;
    /**
     * Set asynchronously once the bind completes and cleared on disconnect, so it may be null when
     * deleteFile runs; deleteFile checks for that.
     */
    public MediaPlayerService playerService;
    public CompositeSubscription subscriptions;


    public static final String KEY_PAGE_INDEX = "page_index";
    public static final String KEY_HELMET_FILE = "helmet_file";


    public View topPanel;
    public TextView overlayTitle;
    public View actionBarView;


    /**
     * Non-null only between onStart and onStop, together with mediaPlayer.
     */
    public volatile LibVLC libVlc = null;
    public MediaPlayer mediaPlayer = null;
    public VLCVideoLayout videoLayout = null;

    /**
     * Passed straight to attachViews in startPlayback.
     */
    public static final boolean ENABLE_SUBTITLES = true;
    public static final boolean USE_TEXTURE_VIEW = false;


    /**
     * The page index is kept in the arguments and posted back by deleteFile after a successful
     * delete.
     */
    public static FragmentHelmetVlcVideoPlayer newInstance(String pageIndex, HelmetFile file) {
        FragmentHelmetVlcVideoPlayer fragment = new FragmentHelmetVlcVideoPlayer();
        Bundle args = new Bundle();
        args.putString(KEY_PAGE_INDEX, pageIndex);
        args.putParcelable(KEY_HELMET_FILE, file);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            helmetFile = getArguments().getParcelable(KEY_HELMET_FILE);
        }
        subscriptions = new CompositeSubscription();
        // Paired with unbindService in onDestroy; BIND_AUTO_CREATE starts the service if it isn't
        // already running.
        getContext().bindService(new Intent(getContext(), MediaPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);

    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerService = MediaPlayerService.fromBinder(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vlc_video_player, container, false);
        bindViews(view);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the normal order onStart, onStop, onDestroy, mediaPlayer is already null here, so
        // this stop only runs if onStop left a player behind.
        getContext().unbindService(serviceConnection);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
        if (libVlc != null) {
            libVlc = null;
        }
        Logger.log(TAG, "---onDestroy page ");

        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spinner stays until the player reports Playing or EncounteredError.
        progressBar.setVisibility(View.VISIBLE);
        startPlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(TAG, "---onStop page " );
        // Assumes onStart has run and created the player. Each onStart builds a new LibVLC and
        // MediaPlayer, so this call stops and releases the current ones.
        mediaPlayer.stop();
        mediaPlayer.detachViews();
        mediaPlayer.release();
        mediaPlayer = null;
        libVlc.release();
        libVlc = null;
    }


    public final void startPlayback() {

        ArrayList<String> options = new ArrayList<>();
        // An empty option list leaves libVLC at its defaults; per-stream tuning is added to the
        // Media below.
        libVlc = new LibVLC(ApplicationMain.getAppContext(), options);

        mediaPlayer = new MediaPlayer(libVlc);

        // Hide the loading indicator once playback starts or fails.
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    case MediaPlayer.Event.EncounteredError:
                        Logger.log(TAG, "EncounteredError");
                        progressBar.setVisibility(View.GONE);
                        break;
                    case MediaPlayer.Event.Playing:
                        Logger.log(TAG, "Playing");
                        progressBar.setVisibility(View.GONE);
                        break;
                    default:
                        // Every other event type is only logged, in hex.
                        Logger.log(TAG, String.format("Event not handled (0x%x)", event.type));
                        break;
                }
            }
        });

        // Built from buildUrl, so helmetFile must be non-null by the time onStart runs.
        Media media = new Media(libVlc, Uri.parse(buildUrl()));
        media.setHWDecoderEnabled(true, true);
        // libVLC reads network-caching in milliseconds, so the stream is buffered for 300 ms
        // before playing; the two clock options set jitter and clock synchronisation to 0.
        media.addOption(":network-caching=300");
        media.addOption(":clock-jitter=0");
        media.addOption(":clock-synchro=0");
        mediaPlayer.setMedia(media);
        // The player keeps its own reference once setMedia is called, so this local Media can be
        // released right away.
        media.release();

        // videoLayout comes from bindViews, and onCreateView runs before onStart, so the layout
        // exists by now.
        mediaPlayer.attachViews(videoLayout, null, ENABLE_SUBTITLES, USE_TEXTURE_VIEW);
        mediaPlayer.play();
    }


    public final String buildUrl() {
        String url = "http://" + AppEnvironment.getHelmetHost() + this.helmetFile.getId();
        Logger.log(TAG, "url:" + url);
        return url;
    }

    public final void bindViews(View view) {
        topPanel = view.findViewById(R.id.topPanel);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Hidden until onStart starts playback.
        progressBar.setVisibility(View.GONE);
        videoLayout = view.findViewById(R.id.video_layout);

        view.findViewById(R.id.action_bar_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.action_bar_button_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu(view);
            }
        });
        overlayTitle = (TextView) view.findViewById(R.id.player_overlay_title);
        TextView title = (TextView) view.findViewById(R.id.action_bar_title);

        // The title shows the last path segment, so "/SD/a.mp4" becomes "a.mp4"; an id without "/"
        // gives lastIndexOf -1 + 1 = 0, which keeps the whole id.
        if (helmetFile != null && !TextUtils.isEmpty(helmetFile.getId())) {
            title.setText(helmetFile.getId().substring(
                    helmetFile.getId().lastIndexOf("/") + 1) + "");
            overlayTitle.setText(helmetFile.getId().substring(
                    helmetFile.getId().lastIndexOf("/") + 1) + "");

        }

    }

    public final void showMoreMenu(View anchor) {
        final PopupListWindow menu = new PopupListWindow(anchor.getContext(), new PopupListWindow.PopupItemAdapter());
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Position 0 downloads and position 1 deletes; any other position leaves the menu
                // open.
                if (pos == 0) {
                    downloadFile();
                    menu.dismiss();
                } else if (pos == 1) {
                    showDeleteDialog();
                    menu.dismiss();
                }
            }
        });

        menu.showAsDropDown(anchor);
    }

    public final void showDeleteDialog() {
        HelmetConfirmDialog.newInstanceWithoutCode(
                getString(R.string.warning),
                getString(R.string.delete_warning_file),
                new HelmetConfirmDialog.HelmetDialogListener() {
                    @Override
                    public void onCancel(Dialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(Dialog dialog, View view) {

                        deleteFile();
                        dialog.dismiss();
                    }
                }).show(getChildFragmentManager(), "DialogHelmet");

    }

    public final void deleteFile() {

        // Without a file id there is nothing to delete, so the method returns with no feedback.
        if (helmetFile == null || TextUtils.isEmpty(helmetFile.getId())) {
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Playback through the bound service is paused before the request is sent.
        if (playerService != null) {
            playerService.pausePlayback();
        }

        // Slashes in the file path are sent as "$", so "/SD/a.mp4" becomes the property "$SD$a.mp4".
        final String url = "http://" + AppEnvironment.getHelmetHost() + "/cgi-bin/Config.cgi?action=del&property=" + helmetFile.getId()
                .replace("/", "$");


        Subscription subscription = Observable
                .create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        try {
                            String response = OkHttpClientWrapper.getInstance().getText(url);
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } catch (IOException e) {
                            subscriber.onError(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (e instanceof SocketTimeoutException) {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.timeout);
                        } else {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
                        }
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(String response) {

                        Logger.log(TAG, "response:" + response);
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(response)) {
                            // "OK" anywhere in the reply counts as success, and the page index
                            // from the arguments is posted on EventBus as a String event.
                            if (response.indexOf("OK") >= 0) {
                                EventBus.getDefault().post(getArguments().getString(KEY_PAGE_INDEX));
                                ToastUtils.show(ApplicationMain.getInstance(), R.string.delete_ok);
                            } else {
                                ToastUtils.show(ApplicationMain.getInstance(), R.string.delete_no);
                            }
                        } else {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.request_failed);
                        }
                    }
                });

        subscriptions.add(subscription);

        // Recorded once the request has been queued, whatever the outcome of the delete.
        MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "helmet_click_delete");
    }

    public final void downloadFile() {
        // Unlike deleteFile, a missing id shows the network-error toast here.
        if (helmetFile == null || TextUtils.isEmpty(helmetFile.getId())) {
            ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
            return;
        }

        final String url;
        final String fileName;
        try {
            url = "http://" + AppEnvironment.getHelmetHost() +
                    helmetFile.getId();
            // Saved under the path's last segment, so files with the same name from different
            // folders land on the same target.
            fileName = helmetFile.getId().substring(helmetFile.getId().lastIndexOf("/") + 1);

            final File targetDirectory = FileUtils.ensureExternalDir(FileUtils.appDirName);

            final File targetFile = new File(targetDirectory, fileName);

            // If the file already exists, confirming deletes the local copy and then starts the
            // download, while cancelling leaves the existing file untouched.
            if (targetFile.exists()) {

                HelmetConfirmDialog.newInstanceWithoutCode(
                        getString(R.string.warning),
                        getString(R.string.download_warning_file),
                        new HelmetConfirmDialog.HelmetDialogListener() {
                            @Override
                            public void onCancel(Dialog dialog, View view) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(Dialog dialog, View view) {

                                targetFile.delete();
                                startDownloadService(url, fileName);
                                dialog.dismiss();
                            }
                        }).show(getChildFragmentManager(), "DialogHelmet");
            } else {
                startDownloadService(url, fileName);
            }
        } catch (Exception e) {
            // Any failure while preparing the download is only printed; the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Hands the work to DownloadIntentService, so the download does not depend on this fragment
     * staying alive.
     */
    public final void startDownloadService(String url, String fileName) {
        DownloadIntentService.startDownload(
                getContext(),
                url,
                fileName);
    }
}
