/*
 * Shows a web page inside the app, taking the page title and address from the launching Intent.
 * onCreate reads the intent before the layout is inflated. initViews then builds and configures a
 * WebView in code and starts loading, and initData wires the back button. http and https links
 * open inside the view, while tel:, mailto: and other schemes go to the dialer, an email composer
 * or any activity that resolves the intent. Back steps through the WebView history before closing,
 * and onDestroy detaches and destroys the WebView.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.discover;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;

import app.util.Logger;
import app.util.ToastUtils;

public class ActivityDiscoverDetail extends BaseActivtiy {

    /**
     * Stays "" when the intent carries no "url" extra; otherwise loadIntentData fills it with a
     * normalised address.
     */
    private String url = "";
    /**
     * getStringExtra returns null when the extra is missing, so this can become null and the
     * action bar title is then set to null.
     */
    private String title = "";
    private WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    private FrameLayout webContainer;
    private View backButton;
    public static final String TAG = "FragmentMainDiscoverDetail";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because initViews shows title and loads url.
        loadIntentData();
        setContentView(R.layout.fragment_main_discover_detail);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    @Override
    public void onBackPressed() {
        // A press first goes back one page in the WebView history; the activity closes only when
        // there is no earlier page or the WebView is already released.
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Clears and destroys the WebView built in initViews, then nulls the field so onBackPressed's
     * null check sees it gone, and finally empties the container that held it.
     */
    private void releaseWebView() {
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        webContainer.removeAllViews();
        webContainer = null;
    }

    @Override
    public void loadIntentData() {
        Intent intent = getIntent();
        if(intent == null) {
            Logger.logNotice(TAG, "getIntent() == null");
            return;
        }
        title = intent.getStringExtra("title");
        String temp = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(temp)) {
            if (!temp.startsWith("http")) {
                url = "http://" + temp;
            } else {
                url = temp;
            }
        }
        // Logs the raw extra, not the normalised url.
        Logger.logDebug(TAG, "mURL:" + temp);
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setText(title);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        backButton = findViewById(R.id.action_bar_button_back);
        webContainer = findViewById(R.id.web_view_container);
        // The WebView is built with the application context rather than inflated, and is added to
        // the layout's container on the next line.
        webView = new android.webkit.WebView(getApplicationContext());

        webContainer.addView(webView);
        // The view client decides link handling and the title; the chrome client drives the
        // progress bar and location prompts.
        webView.setWebViewClient(new DetailWebViewClient());
        WebChromeClient wvcc = new DetailWebChromeClient();
        webView.setWebChromeClient(wvcc);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // Pages are always fetched from the network, never served from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);
    }

    @Override
    public void initData() {
        BackClickListener listener = new BackClickListener();
        backButton.setOnClickListener(listener);
    }

    public class DetailWebChromeClient extends WebChromeClient {
        @TargetApi(5)
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The page gets the location only when the user allows it, and only this time.
            DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons share this listener, so `which` alone decides whether location
                    // is granted.
                    callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                }
            };
            new AlertDialog.Builder(ActivityDiscoverDetail.this)
                    .setMessage(getString(R.string.desc_web_location, origin))
                    .setPositiveButton(R.string.confirm, answer)
                    .setNegativeButton(R.string.cancel, answer)
                    .show();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The spinner hides once loading passes 70 percent, not 100. Nothing shows it again,
            // so later pages load without it.
            if(newProgress >= 70 && progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public class DetailWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The action bar shows the page's own title only when the title extra matches the user
            // agreement string.
            if (TextUtils.equals(title, getString(R.string.user_agreement))) {
                titleView.setText(view.getTitle());
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https addresses itself; a null url
            // fails this test and is handled below.
            if(URLUtil.isNetworkUrl(url)) {
                return false;
            }

            if(url == null) {
                return true;
            }

            if(url.startsWith("tel:")) {
                Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(call);
            }else if(url.startsWith("mailto:")) {
                String email = url.substring("mailto:".length());
                String[] emails = new String[1];
                emails[0] = email;
                sendEmail(emails);
            }else{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                PackageManager packageManager = getPackageManager();
                // The resolve check keeps startActivity from throwing when no installed app
                // handles the scheme; in that case the link is only logged.
                if(intent.resolveActivity(packageManager) != null){
                    startActivity(intent);
                }else {
                    Logger.logNotice(TAG, getString(R.string.invalid_url));
                }
            }
            // Every link that is not http or https is consumed, so the WebView never tries to load
            // it.
            return true;
        }
    }



    /**
     * ACTION_SENDTO with bare "mailto:" data limits the chooser to email apps. Recipients go in
     * EXTRA_EMAIL, and a toast is shown when no such app exists.
     */
    public void sendEmail(String[] emails) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Please replace this subject with yours");
        intent.putExtra(Intent.EXTRA_TEXT, "please replace this content with yours");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }else {
            ToastUtils.showShortToastMessage("can not send email!");
        }
    }

    /**
     * Sends the action bar's back button through onBackPressed, so it also steps back in the web
     * history first.
     */
    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if( v.getId() == R.id.action_bar_button_back) {
                onBackPressed();
            }
        }
    }
}
