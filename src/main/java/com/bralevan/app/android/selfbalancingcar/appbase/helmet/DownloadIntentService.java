/*
 * Runs helmet file jobs on an IntentService worker thread. The static start methods pack an action
 * and extras into an Intent, and onHandleIntent dispatches it to a download, a remote delete, a
 * Glide disk cache clear or an image upload. Each job does its network or disk work in an Rx
 * Observable on the io scheduler and handles the result on the main thread, reporting through a
 * progress notification, toasts and EventBus posts. The static sets downloadingUrls, deletingFiles
 * and uploadingUris hold jobs in flight: an entry is added before its job starts and removed in
 * its success or error handler.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.helmet;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import rx.Subscriber;

import com.bumptech.glide.Glide;

import app.http.OkHttpClientWrapper;

import app.util.ApiClient;
import app.util.FileUtils;
import util.ImageUtils;
import app.util.JsonParser;
import app.util.Logger;
import app.util.ToastUtils;

import app.helmet.video.DeviceIdHelper;
import app.helmet.video.HelmetCommands;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadIntentService extends IntentService {
    public static final String TAG = DownloadIntentService.class.getSimpleName();

    public static final String ACTION_DOWNLOAD = "com.example.app.android.selfbalancingcar.appbase.helmet.action.DOWNLOAD";
    public static final String ACTION_DELETE = "com.example.app.android.selfbalancingcar.appbase.helmet.action.DELETE";
    public static final String ACTION_UPLOAD = "com.example.app.android.selfbalancingcar.appbase.helmet.action.UPLOAD";
    public static final String ACTION_CLEAR_DISK_CACHE = "com.example.app.android.selfbalancingcar.appbase.helmet.action.CLEAR_DISK_CACHE";

    public static final String EXTRA_URL = "com.example.app.android.selfbalancingcar.appbase.helmet.extra.URL";
    public static final String EXTRA_FILE_NAME = "com.example.app.android.selfbalancingcar.appbase.helmet.extra.FILE_NAME";
    public static final String EXTRA_UPLOAD_FILE_URI = "com.example.app.android.selfbalancingcar.appbase.helmet.extra.UPLOAD_FILE_URI";
    public static final String EXTRA_UPLOAD_FILE_USER_TOKEN = "com.example.app.android.selfbalancingcar.appbase.helmet.extra.UPLOAD_FILE_USER_TOKEN";


    /**
     * These are copy-on-write sets because entries are added on the worker thread and removed on
     * the main thread; anyone iterating them gets a snapshot.
     */
    public static volatile Set<String> downloadingUrls = new CopyOnWriteArraySet<>();
    public static volatile Set<String> deletingFiles = new CopyOnWriteArraySet<>();
    public static volatile Set<Uri> uploadingUris = new CopyOnWriteArraySet<>();
    /**
     * Set in onCreate, which runs before any intent is handled.
     */
    public NotificationManager notificationManager;
    /**
     * Every download notification uses this channel; onCreate creates it on Android 8.0 and later.
     */
    private static final String DOWNLOAD_CHANNEL_ID = "download";

    /**
     * The request is queued and handled later on the service's worker thread; onHandleIntent drops
     * a request for a URL that is already downloading.
     */
    public static void startDownload(Context context, String url, String fileName) {
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        context.startService(intent);
    }

    /**
     * Queues a remote delete by file name; the outcome arrives as an EventBus map rather than as a
     * return value.
     */
    public static void startDelete(Context context, String fileName) {
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.setAction(ACTION_DELETE);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        context.startService(intent);
    }

    /**
     * The Uri goes in as a Parcelable extra and is read back with getParcelableExtra.
     */
    public static void startUpload(Context context, Uri uri, String userToken) {
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.setAction(ACTION_UPLOAD);
        intent.putExtra(EXTRA_UPLOAD_FILE_URI, uri);
        intent.putExtra(EXTRA_UPLOAD_FILE_USER_TOKEN, userToken);
        context.startService(intent);
    }

    public DownloadIntentService() {
        super("DownloadIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26; on older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(DOWNLOAD_CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // onHandleIntent calls run one at a time on a single worker thread, so another intent
        // cannot interleave with a contains-then-add pair below; a null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD.equals(action)) {
                final String url = intent.getStringExtra(EXTRA_URL);
                final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
                // A URL already in downloadingUrls is not fetched again until the first download's
                // onCompleted or onError removes it.
                if (!downloadingUrls.contains(url)) {
                    downloadingUrls.add(url);
                    downloadFile(url, fileName);
                } else {
                    String message = String.format(getString(R.string.downloading), fileName);
                }
            } else if (ACTION_DELETE.equals(action)) {
                final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
                // The same guard applies to deletes, keyed by file name.
                if (!deletingFiles.contains(fileName)) {
                    deletingFiles.add(fileName);
                    deleteRemoteFile(fileName);
                } else {
                    String message = String.format(getString(R.string.deleting), fileName);
                }
            } else if (ACTION_CLEAR_DISK_CACHE.equals(action)) {
                clearDiskCache();
            } else if (ACTION_UPLOAD.equals(action)) {
                // Uploads get no duplicate check; uploadingUris only records them.
                final Uri uri = intent.getParcelableExtra(EXTRA_UPLOAD_FILE_URI);
                final String token = intent.getStringExtra(EXTRA_UPLOAD_FILE_USER_TOKEN);
                uploadFile(uri, token);
            }
        }
    }

    /**
     * Every outcome, including the early exit, clears the name from deletingFiles and sends a map
     * with fileName and status "true" or "false" to EventBus.getDefault().post.
     */
    public final void deleteRemoteFile(final String fileName) {
        final String filePath;
        // Deletion needs a device id from DeviceIdHelper; without one, the job fails at once with
        // a network error toast.
        if (!DeviceIdHelper.isAvailable(this) || TextUtils.isEmpty(DeviceIdHelper.getDeviceId(this))) {
            deletingFiles.remove(fileName);
            ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.helmet_network_error);
            Map<String, String> deleteEvent = new HashMap<String, String>();
            deleteEvent.put("fileName", fileName);
            deleteEvent.put("status", "false");
            org.greenrobot.eventbus.EventBus.getDefault().post(deleteEvent);
            return;
        } else {
            // The whole delete request is carried in the URL that HelmetCommands builds from the
            // device id and the file name, and getText fetches it on the io thread.
            filePath = HelmetCommands.buildDeleteUrl(DeviceIdHelper.getDeviceId(this), fileName);
        }
        rx.Observable.create(new rx.Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String response = OkHttpClientWrapper.getInstance().getText(filePath);
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(scheduler.android.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                deletingFiles.remove(fileName);
                Map<String, String> deleteEvent = new HashMap<String, String>();
                deleteEvent.put("fileName", fileName);
                deleteEvent.put("status", "false");
                org.greenrobot.eventbus.EventBus.getDefault().post(deleteEvent);
                // Only a SocketTimeoutException adds a toast; other failures just post the false
                // event.
                if (e instanceof SocketTimeoutException) {
                    ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.timeout);
                }
            }

            @Override
            public void onNext(String s) {
                deletingFiles.remove(fileName);
                Map<String, String> deleteEvent = new HashMap<String, String>();
                // Success is a substring match: any non-empty response containing "0\nOK" counts,
                // and anything else, including an empty body, shows the delete_failed toast.
                if (!TextUtils.isEmpty(s) && s.contains("0\nOK")) {
                    deleteEvent.put("fileName", fileName);
                    deleteEvent.put("status", "true");
                } else {
                    String message = String.format(getString(R.string.delete_failed), fileName);
                    ToastUtils.showShortToastText(ApplicationMain.getInstance(), message);
                    deleteEvent.put("fileName", fileName);
                    deleteEvent.put("status", "false");
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(deleteEvent);
            }
        });
    }

    public final void clearDiskCache() {
        // Glide requires clearDiskCache to run off the main thread, which the io scheduler
        // ensures; the result is ignored and failures are only printed.
        rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    Glide.get(DownloadIntentService.this).clearDiskCache();
                    subscriber.onNext(Boolean.TRUE);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(scheduler.android.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Boolean o) {

            }
        });
    }

    /**
     * Asks the media scanner to index a finished download. A null or missing file is skipped, and
     * because the MIME types are null, the scanner infers the type from the file extension.
     */
    public void scanMediaFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        MediaScannerConnection.scanFile(DownloadIntentService.this,
                new String[]{
                        file.getAbsolutePath()
                }, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Logger.logDebug(TAG, "onScanCompleted path:" + path + ";Uri:" + uri);
                    }
                });
    }

    public final void downloadFile(final String url, final String fileName) {
        // One builder serves every update of this download, so each notify replaces the content of
        // the same notification.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, DOWNLOAD_CHANNEL_ID);
        // The id is keyed by URL, so downloading the same URL again updates the earlier
        // notification instead of adding another one.
        final int notificationId = url.hashCode();
        builder.setContentTitle(String.format(getString(R.string.download_file), fileName)).setContentText(String.format(getString(R.string.download_progress), "0%")).setSmallIcon(R.drawable.ic_launcher);
        rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {

            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                try {
                    final OkHttpClientWrapper httpClient = OkHttpClientWrapper.getInstance();
                    // downloadFile gets this directory and fileName; getOpenFileIntent and
                    // scanMediaFile later locate the file through FileUtils.getAppFile(fileName).
                    final File dir = FileUtils.ensureExternalDir(FileUtils.appDirName);
                    httpClient.downloadFile(url, dir, fileName, new OkHttpClientWrapper.DownloadListener() {
                        // The timer starts when the listener is created, so the first progress
                        // event goes out only after more than a second.
                        long lastProgressTime = System.currentTimeMillis();

                        @Override
                        public void onProgress(long total, long downloaded) {
                            // Report progress at most once per second.
                            if (System.currentTimeMillis() - lastProgressTime > 1000) {
                                lastProgressTime = System.currentTimeMillis();
                                // The multiplication happens in long arithmetic before the cast:
                                // 500000 of 2000000 bytes gives 50000000 / 2000000 = 25. The
                                // clamps keep odd totals inside 0 to 100.
                                int progress = (int) (downloaded * 100 / total);
                                progress = (progress < 0) ? 0 : progress;
                                progress = (progress > 100) ? 100 : progress;
                                subscriber.onNext(progress);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // A final 100 is sent because throttling may have skipped the last
                            // progress event.
                            subscriber.onNext(100);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            subscriber.onError(e);
                        }
                    });
                } catch (IOException e) {
                    subscriber.onError(e);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(scheduler.android.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                // The URL is released first, so from here on a new download of the same URL is
                // accepted.
                downloadingUrls.remove(url);
                PendingIntent pendingIntent = getOpenFileIntent(fileName);
                String message = String.format(getString(R.string.download_success), fileName);
                // setProgress(0, 0, false) removes the progress bar, and the content intent lets a
                // tap open the saved file.
                builder.setContentTitle(fileName).setContentText(message).setProgress(0, 0, false).setContentIntent(pendingIntent);
                notificationManager.notify(notificationId, builder.build());
                ToastUtils.showShortToastText(ApplicationMain.getInstance(), message);
                MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "helmet_click_save");
                // Scanning comes last, once the file is complete.
                scanMediaFile(FileUtils.getAppFile(fileName));
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                String message = String.format(getString(R.string.download_failed), fileName);
                downloadingUrls.remove(url);
                // The failure notification reuses the same id, so it replaces the progress one,
                // but it gets no tap action.
                builder.setContentTitle(fileName).setContentText(message).setProgress(0, 0, false);
                notificationManager.notify(notificationId, builder.build());
                // A timeout shows the generic timeout toast; any other error shows the
                // file-specific failure message.
                if (e instanceof SocketTimeoutException) {
                    ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.timeout);
                } else {
                    ToastUtils.showShortToastText(ApplicationMain.getInstance(), message);
                }
            }

            @Override
            public void onNext(Integer progress) {
                String message = String.format(getString(R.string.download_progress), progress + "%");
                // Each throttled step posts the notification again with a determinate bar from 0
                // to 100.
                builder.setContentText(message).setProgress(100, progress, false);
                notificationManager.notify(notificationId, builder.build());
            }
        });
    }

    public final PendingIntent getOpenFileIntent(String fileName) {
        // A file:// Uri may not leave the app (the PendingIntent throws), so the viewer gets a
        // content Uri from the app's FileProvider with a read grant.
        Uri file = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", FileUtils.getAppFile(fileName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        if ("avi".equalsIgnoreCase(extension) || "mov".equalsIgnoreCase(extension) || "mp4".equalsIgnoreCase(extension)) {
            intent.setDataAndType(file, "video/*");
        } else if ("jpg".equalsIgnoreCase(extension) || "png".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension) || "gif".equalsIgnoreCase(extension) || "webp".equalsIgnoreCase(extension) || "bmp".equalsIgnoreCase(extension)) {
            intent.setDataAndType(file, "image/*");
        } else if ("apk".equalsIgnoreCase(extension)) {
            intent.setDataAndType(file, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(file, "*/*");
        }
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read the content Uri, and
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from outside an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Android 12 and later require an explicit mutability flag. With request code 0 and
        // FLAG_UPDATE_CURRENT, PendingIntents are matched on the intent's data, so each file keeps
        // its own.
        return PendingIntent.getActivity(DownloadIntentService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public final void uploadFile(final Uri uri, final String token) {
        // The Uri is resolved to a filesystem path because the image is decoded from a path.
        final String filePath = FileUtils.getPathFromUri(ApplicationMain.getInstance(), uri);
        Logger.logDebug(TAG, "uri:" + uri + ";filePath:" + filePath);
        // A null Uri, an empty token or an unresolvable path posts an UploadFileEvent with an
        // empty attachId and never enters uploadingUris; the error handler posts the same empty
        // attachId.
        if (uri == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(filePath)) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new UploadFileEvent(uri, token, ""));
            return;
        } else {
            uploadingUris.add(uri);
        }
        // ApiClient folds the token into a signed URL for the Common/uploadImage endpoint.
        final String signedUrl = ApiClient.buildSignedUrl("Common/uploadImage?", token);
        rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // The image is re-encoded as JPEG at quality 100 whatever its original format,
                    // then sent as bytes with a .jpg suffix.
                    Bitmap bitmap = ImageUtils.decodeFile(filePath);
                    byte[] decodeAll = ImageUtils.compress(bitmap, Bitmap.CompressFormat.JPEG, 100);
                    String response = OkHttpClientWrapper.getInstance().uploadBytes(signedUrl, ".jpg", decodeAll);
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(scheduler.android.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.logException(TAG, "upload file onError", e);
                if (e instanceof SocketTimeoutException) {
                    ToastUtils.showShortToast(R.string.timeout);
                } else {
                    ToastUtils.showShortToast(R.string.request_failed);
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(new UploadFileEvent(uri, token, ""));
                // The Uri leaves uploadingUris on both outcomes, after the event has been posted.
                uploadingUris.remove(uri);
            }

            @Override
            public void onNext(String s) {
                // The server's reply is parsed for the attachment id that subscribers receive in
                // the event.
                String attachId = JsonParser.parseAttachIdLogged(s);
                org.greenrobot.eventbus.EventBus.getDefault().post(new UploadFileEvent(uri, token, attachId));
                uploadingUris.remove(uri);
            }
        });
    }

    /**
     * The result of one upload, posted on EventBus by uploadFile; attachId is empty when the
     * upload was rejected up front or failed.
     */
    public static class UploadFileEvent {
        public final Uri uri;
        public final String token;
        public final String attachId;

        public UploadFileEvent(Uri uri, String token, String attachId) {
            this.uri = uri;
            this.token = token;
            this.attachId = attachId;
        }

        public String getAttachId() {
            return attachId;
        }

        public String getToken() {
            return token;
        }

        public Uri getUri() {
            return uri;
        }

        @Override
        public String toString() {
            return "UploadFileEvent{" +
                    "uri=" + uri +
                    ", token='" + token + '\'' +
                    ", attachId='" + attachId + '\'' +
                    '}';
        }
    }

    /**
     * Returns the live set rather than a copy, so callers see jobs as they start and finish.
     */
    public static Set getDownloadingUrls() {
        return downloadingUrls;
    }

    public static Set getDeletingFiles() {
        return deletingFiles;
    }

    public static Set getUploadingUris() {
        return uploadingUris;
    }
}
