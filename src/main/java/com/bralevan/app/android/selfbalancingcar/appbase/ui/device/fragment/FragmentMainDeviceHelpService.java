/*
 * Help screen that offers the ways to reach support: the website, the tech support line and the
 * customer hotline. onCreate binds the views, attaches one shared ServiceClickListener, and then
 * reveals the address and mark layouts only when the app language is "zh". ServiceClickListener
 * dispatches on view id to go back, open the website inside ActivityDiscoverDetail, or place a
 * phone call. onResume logs an analytics event each time the screen comes to the front.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.discover.ActivityDiscoverDetail;
import com.umeng.analytics.MobclickAgent;

import app.util.AppEnvironment;

public class FragmentMainDeviceHelpService extends BaseActivtiy {

    public static final String TAG = "FragmentMainDeviceHelpService";

    public Context context;

    public View   backButton;//返回按钮
    public View   websiteLayout;//访问网站
    public String websiteUrl;
    public TextView backText;
    public Button   callButton;//热线
    public View     supportLayout;//技术支援
    public View     hotlineLayout;//客服热线


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_device_help_service);
        context = FragmentMainDeviceHelpService.this;
        // initData attaches listeners to the views found by initViews, so this order must be kept.
        initViews();
        initData();
        initConditionalViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning from a call or the website page counts again.
        MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "support_after_sales");
    }

    @Override
    public void initViews() {

        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(getString(R.string.label_help_service));

        backButton = findViewById(R.id.action_bar_button_back);
        websiteLayout = findViewById(R.id.ll_website);
        // The full address is kept for the click handler, while the label below shows the
        // shortened form; the string must be at least seven characters or substring throws.
        websiteUrl = getString(R.string.website_url);
        TextView url = (TextView) findViewById(R.id.website_url);
        // Shows the address without its leading "http://"
        url.setText(websiteUrl.substring(7));
        backText = (TextView) findViewById(R.id.action_bar_text_back);
        callButton = (Button) findViewById(R.id.btn_call);
        supportLayout = findViewById(R.id.layout_support);
        hotlineLayout = findViewById(R.id.layout_hotline);


    }

    @Override
    public void initData() {

        ServiceClickListener clickListener = new ServiceClickListener();
        backButton.setOnClickListener(clickListener);
        websiteLayout.setOnClickListener(clickListener);
        callButton.setOnClickListener(clickListener);
        supportLayout.setOnClickListener(clickListener);
        hotlineLayout.setOnClickListener(clickListener);
    }


    @Override
    public void loadIntentData() {

    }

    private void initConditionalViews() {

        showAddressLayout();
        showMarkLayout();
    }

    private void showAddressLayout() {

        View     addressLayout = findViewById(R.id.layout_address);
        String   language     = AppEnvironment.getLanguage();
        // Only the exact value "zh" reveals the layout; any other language leaves the visibility
        // the layout file gives it.
        if (language.equals("zh")) {
            addressLayout.setVisibility(View.VISIBLE);
        }
    }


    private void showMarkLayout() {

        View markLayout = findViewById(R.id.layout_mark);
        String language = AppEnvironment.getLanguage();
        if (language.equals("zh")) {
            markLayout.setVisibility(View.VISIBLE);
        }
    }

    public class ServiceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // One listener serves five views, so the branch is chosen by the clicked view's id.
            int id = v.getId();
            if (id == R.id.action_bar_button_back) {
                onBackPressed();

            }
            else if (id == R.id.ll_website) {
                Intent intent = new Intent(context, ActivityDiscoverDetail.class);
                intent.putExtra("url", websiteUrl);
                intent.putExtra("title", getString(R.string.lable_website_title));
                startActivity(intent);

            }
            else if (id == R.id.btn_call) {
                // Dashes are stripped before building the tel: URI, so "400-123-4567" becomes
                // "tel:4001234567". ACTION_CALL places the call directly instead of opening the
                // dialer, and it needs the CALL_PHONE permission.
                Intent intent   = new Intent("android.intent.action.CALL", Uri.parse("tel:" + getString(R.string.tech_support_phone).replace("-", "")));
                startActivity(intent);

            }
            else if (id == R.id.layout_support) {
                // The support row dials the same tech support number as the call button.
                Intent intent   = new Intent("android.intent.action.CALL", Uri.parse("tel:" + getString(R.string.tech_support_phone).replace("-", "")));
                startActivity(intent);

            }
            else if (id == R.id.layout_hotline) {
                // The hotline row dials the separate hotline number, cleaned the same way.
                Intent intent   = new Intent("android.intent.action.CALL", Uri.parse("tel:" + getString(R.string.hotline_phone).replace("-", "")));
                startActivity(intent);

            }
        }
    }

}
