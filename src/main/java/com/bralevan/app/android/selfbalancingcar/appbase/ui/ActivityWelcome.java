/*
 * Splash screen shown at launch. It fetches an optional splash-image setting on an I/O thread and,
 * back on the main thread, either loads the remote image and lengthens the countdown or falls back
 * to the bundled background. Leaving for ActivityChooseDevice is a delayed Runnable posted on
 * welcomeView. When privacy consent is missing, no timer is started; a privacy dialog appears
 * instead, and agreeing records consent, starts app services and moves on at once. The network
 * callback and the timer share countdownSeconds, privacyDialogShown and navigationRunnable.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import scheduler.android.AndroidSchedulers;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;

import app.dialog.PrivacyDialog;
import app.model.PrivacyConfirmEvent;

import app.http.OkHttpClientWrapper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import rx.schedulers.Schedulers;

import app.util.AppEnvironment;
import utils.ImageLoader;
import app.util.Logger;
import app.util.UserPrefs;

public class ActivityWelcome extends AbstractAppCompatActivity {

    public String TAG = "ActivityWelcome";

    public View welcomeView;
    public Context context;
    public ImageView welcomeImage;
    public Subscription subscription;
    /**
     * Delay in seconds before leaving. It is 3 by default and becomes showTime + 1 when the server
     * asks for the image, so showTime "5" gives 6 s.
     */
    public int countdownSeconds = 3;
    /**
     * Set in onCreate after the request starts; onNext reads it later on the main thread.
     */
    public boolean privacyDialogShown;
    public PrivacyDialog privacyDialog;
    /**
     * The pending navigation, kept so it can be removed when it is replaced or when the activity
     * is destroyed.
     */
    private Runnable navigationRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // full-screen
        setContentView(R.layout.activity_welcome);
        welcomeView = findViewById(R.id.welcome);
        welcomeImage = (ImageView) findViewById(R.id.welcom_img);
        context = this;
        // Without a base URL no request is made, and the bundled background is used.
        if (AppEnvironment.getBaseUrl() != null) {
            String url = AppEnvironment.getBaseUrl() + "discovery/getImageUrl";
            Logger.logNotice(TAG, "getImageUrl = " + url);
            // Kept so the navigation Runnable can cancel the request if it is still pending.
            subscription = Observable.create(new Observable.OnSubscribe<String>() {
                                                   @Override
                                                   public void call(Subscriber<? super String> subscriber) {
                                                       try {
                                                           // A blocking call; subscribeOn(Schedulers.io())
                                                           // keeps it off the main thread.
                                                           String json = OkHttpClientWrapper.getInstance().getWithParams(url, AppEnvironment.getCommonParams());
                                                           subscriber.onNext(json);
                                                           subscriber.onCompleted();
                                                       } catch (IOException e) {
                                                           subscriber.onError(e);
                                                       }
                                                   }
                                               }
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                                   @Override
                                   public void onCompleted() {
                                   }

                                   @Override
                                   public void onError(Throwable e) {
                                       Logger.logException(TAG, "getCategory ->onError", e);
                                       welcomeView.setBackgroundResource(R.drawable.bg_welcome);
                                   }

                                   @Override
                                   public void onNext(String js) {
                                       try {
                                           // The response can arrive after the activity has moved
                                           // on, so views are touched only while the activity is
                                           // alive.
                                           if (!isFinishing() && !isDestroyed()) {
                                               JSONObject jo = new JSONObject(js);
                                               // Expects code "200" and a "result" holding
                                               // imageUrl, isShow and showTime. result is read as
                                               // text and parsed again, so it may be a nested
                                               // object or a JSON string. A missing key throws
                                               // JSONException and the bundled background is used.
                                               if ((jo.getString("code")).equals("200")) {
                                                   String result = jo.getString("result");
                                                   JSONObject json = new JSONObject(result);
                                                   String imageUrl = json.getString("imageUrl");
                                                   // Boolean.valueOf is true only for "true" in any
                                                   // letter case; any other text hides the image.
                                                   Boolean isShow = Boolean.valueOf(json.getString("isShow"));
                                                   if (isShow) {
                                                       countdownSeconds = Integer.valueOf(json.getString("showTime")) + 1;
                                                       // Delivery is posted to the main thread, so onCreate
                                                       // has already set privacyDialogShown. While the
                                                       // dialog is up there is no timer to replace.
                                                       if (!privacyDialogShown) {
                                                           // The 3 s timer is replaced by one counting from the
                                                           // response. A response at 1 s with showTime "5"
                                                           // leaves at 7 s.
                                                           welcomeView.removeCallbacks(navigationRunnable);
                                                           scheduleNavigation();
                                                       }
                                                       ImageLoader.getInstance().loadImage(context, imageUrl, welcomeImage, 0);
                                                   } else {
                                                       welcomeView.setBackgroundResource(R.drawable.bg_welcome);
                                                   }
                                               } else {
                                                   welcomeView.setBackgroundResource(R.drawable.bg_welcome);
                                               }
                                           }
                                       } catch (JSONException e) {
                                           e.printStackTrace();
                                           welcomeView.setBackgroundResource(R.drawable.bg_welcome);
                                       }
                                   }
                               }
                    );
        } else {
            welcomeView.setBackgroundResource(R.drawable.bg_welcome);
        }

        if (!UserPrefs.getInstance().isPrivacyAgreed()) {
            // 用户没有同意过使用隐私，不进行核心服务，弹出隐私声明界面。
            privacyDialogShown = true;
            showPrivacyDialog();
        } else {
            privacyDialogShown = false;
            // Uses the default 3 s. The response can't arrive earlier, because onNext runs on the
            // main thread only after onCreate returns.
            scheduleNavigation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending navigation from starting ActivityChooseDevice after this activity is
        // gone, for example after a back press.
        welcomeView.removeCallbacks(navigationRunnable);
        // Registration happens only in showPrivacyDialog, so this is registered only on the
        // consent path.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** The follow-up dialog's commit agrees just as the first dialog's does. */
    @Subscribe
    public void onPrivacyConfirm(PrivacyConfirmEvent event) {
        privacyDialog.nextDialog.dismiss();
        goToChooseDevice();
    }

    private void showPrivacyDialog() {
        // Listens for the commit of PrivacyNextDialog, shown when this dialog is cancelled.
        EventBus.getDefault().register(this);
        privacyDialog = new PrivacyDialog(context);
        // Agreeing in the first dialog goes on at once; no timer was scheduled on this path.
        privacyDialog.getCommitView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                goToChooseDevice();
            }
        });
        privacyDialog.show();
    }

    /**
     * Shared by both agreement paths. Consent is saved before services start, and finish() takes
     * the splash screen off the back stack.
     */
    private void goToChooseDevice() {
        UserPrefs.getInstance().setPrivacyAgreed();

        ApplicationMain.getInstance().startAppServices();

        Intent intentMain = new Intent(this, ActivityChooseDevice.class);
        startActivity(intentMain);
        finish();
    }

    public void scheduleNavigation() {
        // Each call replaces navigationRunnable, so any earlier Runnable must be removed first, as
        // onNext does; otherwise two navigations would be posted.
        navigationRunnable = new Runnable() {
            @Override
            public void run() {
                // Cancels the image request if it is still running, so its callback does not fire
                // after leaving.
                if (subscription != null) {
                    if (!subscription.isUnsubscribed())
                        subscription.unsubscribe();
                }
                Intent intentMain = new Intent(ActivityWelcome.this, ActivityChooseDevice.class);
                startActivity(intentMain);
                finish();
            }
        };
        // Converts to ms: 3 becomes 3000 ms, or 6000 ms after showTime "5".
        welcomeView.postDelayed(navigationRunnable, countdownSeconds * 1000);
    }
}
