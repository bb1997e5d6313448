package com.bralevan.app.android.selfbalancingcar.appbase.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

/**
 * Holds the website tab of FragmentMainTabs. The website page opened with "url" and "title"
 * extras is ui.discover.ActivityDiscoverDetail.
 */
public class WebsiteActivity {

    /** The website tab: the web site in a WebView. */
    public static class WebsiteFragment extends Fragment {

        public WebView webView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_main_website, container, false);
            webView = (WebView) view.findViewById(R.id.webview);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(getString(R.string.website_url));
            return view;
        }
    }
}
