/*
 * Loads the list of teaching videos from the server and shows each one as a thumbnail with its
 * title below it. Tapping a thumbnail opens the video's page in ActivityDiscoverDetail. The
 * adapter is created once in initViews and reads the activity's videos field on every call, so
 * loadVideos only swaps that list and calls notifyDataSetChanged. The request runs on an IO
 * thread, its result is handled on the main thread, and the subscription is released in onDestroy.
 * The back, reload and wifi buttons share VideoGuideClickListener, and an analytics event is
 * logged on each resume.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.http.OkHttpClientWrapper;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.net.data.TeachingVideo;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.discover.ActivityDiscoverDetail;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import app.util.AppEnvironment;
import app.util.Logger;
import app.util.ToastUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import scheduler.android.AndroidSchedulers;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMainDeviceHelpVideoGuide extends BaseActivtiy {

    public static final String       TAG          = "FragmentMainDeviceHelpVideoGuide";
    public               Context      context;
    public               ProgressBar  progressBar;
    public               View         errorLayout;
    public               View         backButton;//返回按钮
    /**
     * Created once, before any data exists, so the list first shows zero rows.
     */
    public               VideoGuideAdapter adapter      = null;
    /**
     * Read directly by VideoGuideAdapter; replacing this reference must be followed by
     * notifyDataSetChanged for the list to show it.
     */
    public               List<TeachingVideo> videos     = new ArrayList<>();
    public               ListView     videoList       = null;

    public CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_device_help_video_guide);
        // Must be set before initViews, because constructing the adapter initializes its inflater
        // from this context.
        context = FragmentMainDeviceHelpVideoGuide.this;
        // initData wires views found by initViews, and loadVideos relies on progressBar and
        // errorLayout being bound.
        initViews();
        initData();
        loadVideos();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Stops delivery of a pending request so its callbacks cannot touch views of the destroyed
        // activity.
        subscriptions.unsubscribe();
    }

    @Override
    public void initViews() {

        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(getString(R.string.label_help_video_guide));

        backButton = findViewById(R.id.action_bar_button_back);
        errorLayout = findViewById(R.id.network_error_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        TextView backTextView = (TextView) findViewById(R.id.action_bar_text_back);

        videoList = (ListView) findViewById(R.id.list_video_guide);
        adapter = new VideoGuideAdapter();
        videoList.setAdapter(adapter);

    }

    @Override
    public void initData() {
        VideoGuideClickListener clickListener = new VideoGuideClickListener();
        backButton.setOnClickListener(clickListener);

        View reloadPage = findViewById(R.id.reload_page);
        reloadPage.setOnClickListener(clickListener);
        View wifiSetting = findViewById(R.id.wifi);
        wifiSetting.setOnClickListener(clickListener);

    }

    @Override
    public void loadIntentData() {

    }

    private void loadVideos() {

        final String url            = AppEnvironment.getServerUrl() + "techsupport/videoTeaching";
        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                try {

                    // Unlike the FAQ request, no category is added; only the shared parameters are
                    // sent.
                    Map<String, String> params = AppEnvironment.getCommonParams();
                    String          response      = OkHttpClientWrapper.getInstance().getWithParams(url, params);
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (IOException e) {

                    subscriber.onError(e);
                }
            }
        });
        // Network work on Schedulers.io(), callbacks on the main thread so the views can be
        // updated inside them.
        Subscription requestSubscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Subscriber<String>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        Logger.logException(TAG, "requestData ->onError", e);
                        progressBar.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onNext(String response) {

                        // Async query complete
                        progressBar.setVisibility(View.GONE);
                        try {

                            JSONObject responseJson = new JSONObject(response);
                            String     code         = responseJson.getString("code");
                            // getString turns a numeric code into text as well, so a numeric 200
                            // also passes.
                            if (code.equals("200")) {

                                Gson gson = new Gson();
                                java.lang.reflect.Type
                                        type =
                                        new TypeToken<List<TeachingVideo>>() {

                                        }.getType();
                                videos = gson.fromJson(responseJson.getJSONArray("result").toString(), type);
                                // Works because getCount and getView read the outer videos field,
                                // which now points at the new list.
                                adapter.notifyDataSetChanged();
                                errorLayout.setVisibility(View.GONE);
                            }
                            else {
                                // A server-side error code gets a toast as well as the error
                                // layout; a JSON parse failure shows only the layout.
                                ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.network_error);
                                errorLayout.setVisibility(View.VISIBLE);

                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                                                                     );
        subscriptions.add(requestSubscription);
    }


    public class VideoGuideClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The back, reload and wifi views share this one listener, so the action is chosen by
            // view id.
            int id = v.getId();
            if (id == R.id.action_bar_button_back) {
                onBackPressed();
            }
            else //重新加载,刷新重试
                if (id == R.id.reload_page) {
                    // Resets the screen to its loading state and sends the whole request again.
                    errorLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    loadVideos();
                }
                else //重新加载,检查网络
                    if (id == R.id.wifi) {
                        // Opens the system wireless settings so the user can check the connection
                        // before retrying.
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
        }

    }

    /**
     * Turns each TeachingVideo into a row holding its thumbnail and title; its data comes from the
     * activity's videos field, not from a copy of its own.
     */
    public class VideoGuideAdapter extends BaseAdapter {
        public LayoutInflater inflater = LayoutInflater.from(context);
        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            VideoViewHolder videoViewHolder;
            // View-holder pattern: the two child views are looked up once per inflated row and
            // stored in the tag, so recycled rows skip findViewById.
            if (view == null){
                videoViewHolder = new VideoViewHolder();
                view = inflater.inflate(R.layout.list_item_video_guide, null);
                videoViewHolder.thumbnail = (ImageView) view.findViewById(R.id.iv_video);
                videoViewHolder.description = (TextView) view.findViewById(R.id.tv_des);
                view.setTag(videoViewHolder);
            }
            else {
                videoViewHolder = (VideoViewHolder) view.getTag();
            }
            // The thumbnail is loaded at full screen width and half that height, so a 1080 px wide
            // screen loads a 1080 by 540 image.
            int windowwidth = AppEnvironment.getScreenWidth(context);
            Glide.with(context).load(videos.get(position).getImageUrl()).override(windowwidth,windowwidth/2).into(videoViewHolder.thumbnail);

            // A new listener is set on each bind, capturing this position, so a recycled row opens
            // the video it currently shows.
            videoViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the tap before opening the video page, using the video's url and title
                    // as the extras.
                    MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "car_click_video_tutorials");
                    Intent intent = new Intent(context, ActivityDiscoverDetail.class);
                    intent.putExtra("url", videos.get(position).getUrl());
                    intent.putExtra("title", videos.get(position).getTitle());
                    startActivity(intent);

                }
            });
            videoViewHolder.description.setText(videos.get(position).getTitle());
            return view;
        }

        /**
         * Holds the thumbnail and title views of one row, kept in the row's tag.
         */
        public class VideoViewHolder {
            public ImageView thumbnail;
            public TextView  description;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent each time the screen resumes, separately from the per-video tap event.
        MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "support_video_tutorials");
    }

}
