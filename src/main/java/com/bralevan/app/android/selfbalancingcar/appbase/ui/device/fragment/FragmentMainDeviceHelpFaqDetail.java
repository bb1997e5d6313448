/*
 * Shows the questions and answers of one help category, fetched from the server as a list.
 * onCreate sets the layout, binds the views and wires the back button, then reads the category id
 * and name from the launching Intent. A supplied id is what starts loadFaqs. loadFaqs runs the
 * HTTP GET on an IO thread and handles the reply on the main thread. A reply with code "200" has
 * its "result" array parsed into Faq objects and bound through a new FaqAdapter; any failure shows
 * the error layout. Every request subscription joins one CompositeSubscription, which is
 * unsubscribed in onDestroy so that replies arriving later are not delivered to the closed screen.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.net.data.Faq;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.google.gson.Gson;

import app.http.OkHttpClientWrapper;

import app.util.AppEnvironment;
import app.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import scheduler.android.AndroidSchedulers;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMainDeviceHelpFaqDetail extends BaseActivtiy {

    public static final String TAG = "FragmentMainDeviceHelpFaqDetail";

    public TextView    titleView;
    public ProgressBar progressBar;
    public View        errorLayout;
    public View        backButton;//返回按钮
    public ListView    faqList;

    public Context mContext;

    /**
     * Replaced as a whole by each successful load; the adapter built in the same step holds that
     * same list.
     */
    public List<Faq>             faqs              = new ArrayList<>();
    public long                  categoryId;
    /**
     * Sentinel for a missing "id" extra: a negative value taken from the clock at creation, so if
     * the clock reads 5000 ms the sentinel is -5000. categoryId equals it only when no id was
     * passed.
     */
    public long                  defaultCategoryId = -System.currentTimeMillis();
    public CompositeSubscription subscription      = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_device_help_faq_detail);
        // FaqAdapter builds its inflater from this context, so it must be set before any load can
        // create an adapter.
        mContext = FragmentMainDeviceHelpFaqDetail.this;
        // initViews must run first because initListeners2 uses backButton and loadIntentData
        // writes to titleView.
        initViews();
        initListeners2();
        loadIntentData();
    }


    @Override
    public void initViews() {

        titleView = (TextView) findViewById(R.id.action_bar_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        errorLayout = findViewById(R.id.network_error_layout);

        View reloadPage = findViewById(R.id.reload_page);
        reloadPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error layout and shows the spinner again before repeating the same
                // request for the current categoryId.
                errorLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadFaqs();
            }
        });
        findViewById(R.id.wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });

        //返回按钮
        backButton = findViewById(R.id.action_bar_button_back);
        faqList = (ListView) findViewById(R.id.list_faq);

        TextView backText = (TextView) findViewById(R.id.action_bar_text_back);
    }

    @Override
    public void initData() {

    }

    private void initListeners2() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void loadIntentData() {

        Intent intent = getIntent();
        // Without an Intent, categoryId stays at its field default of 0 and nothing is loaded.
        if (intent == null) {
            return;
        }
        categoryId = intent.getLongExtra("id", defaultCategoryId);
        String name = intent.getStringExtra("name");
        titleView.setText(name);
        // Only an explicitly passed id triggers the request; otherwise the screen keeps just its
        // title.
        if (categoryId != defaultCategoryId) {
            loadFaqs();
        }
    }

    private void loadFaqs() {

        final String url = AppEnvironment.getServerUrl() + "techsupport/problems";
        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                try {
                    OkHttpClientWrapper client = OkHttpClientWrapper.getInstance();
                    Map<String, String>     params = AppEnvironment.getCommonParams();
                    // The category is sent as "categoriesId" together with the shared request
                    // parameters.
                    params.put("categoriesId", String.valueOf(categoryId));
                    // getWithParams blocks, which is why it runs inside the IO-scheduled
                    // subscription; its IOException is routed to onError.
                    String response = client.getWithParams(url, params);
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (IOException e) {

                    subscriber.onError(e);
                }
            }
        });
        // The network call runs on Schedulers.io() while all callbacks run on the main thread,
        // where the views below may be touched.
        Subscription requestSubscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Subscriber<String>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        Logger.logException(TAG, "getCategory ->onError", e);
                        progressBar.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onNext(String response) {

                        // Async query complete
                        progressBar.setVisibility(View.GONE);
                        // The spinner was hidden before parsing, so it disappears whatever branch
                        // follows.
                        try {

                            JSONObject responseJson = new JSONObject(response);
                            // getString also turns a numeric code into text, so both 200 and "200"
                            // match the check below.
                            String     code         = responseJson.getString("code");
                            if (code.equals("200")) {

                                Gson gson = new Gson();
                                java.lang.reflect.Type
                                        type =
                                        new TypeToken<List<Faq>>() {

                                        }.getType();
                                // A reply without a "result" array throws JSONException and ends
                                // in the catch block, which shows the error layout.
                                faqs = gson.fromJson(responseJson.getJSONArray("result").toString(), type);
                                // A fresh adapter is set on every successful load rather than
                                // refreshing an existing one.
                                faqList.setAdapter(new FaqAdapter(faqs));
                                errorLayout.setVisibility(View.GONE);
                            }
                            else {
                                errorLayout.setVisibility(View.VISIBLE);

                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                                                                     );
        subscription.add(requestSubscription);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancels any request still running so its callbacks do not reach views of the destroyed
        // activity.
        subscription.unsubscribe();
    }

    /**
     * Binds each Faq to one row, putting getQ() in the question text and getA() in the answer
     * text.
     */
    public class FaqAdapter extends BaseAdapter {

        public List<Faq>       faqs     = new ArrayList<>();
        public LayoutInflater inflater = LayoutInflater.from(mContext);

        public FaqAdapter(List<Faq> questions) {

            faqs = questions;
        }

        @Override
        public int getCount() {

            return faqs.size();
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is; only new rows are inflated, attached to the parent
            // for layout params but not added to it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_faq, parent, false);
            }

            TextView question = (TextView) convertView.findViewById(R.id.question_text);
            TextView answer = (TextView) convertView.findViewById(R.id.answer_text);

            question.setText(faqs.get(position).getQ());
            answer.setText(faqs.get(position).getA());
            return convertView;
        }
    }

}
