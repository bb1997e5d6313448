/*
 * Help menu page where each row leads to a help sub-page or action. All row clicks go through the
 * single onClick. Depending on the row, it starts a sub-page with a fade transition and a
 * titleName extra, opens ActivityDiscoverDetail with the user manual URL and title, or logs an
 * analytics event and builds a WechatDownloadDialog. initViews must run before initListeners,
 * because the listeners attach to the views it looks up. The remaining lifecycle overrides only
 * log.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.discover.ActivityDiscoverDetail;
import com.umeng.analytics.MobclickAgent;

import app.dialog.WechatDownloadDialog;

import app.util.Logger;

public class FragmentMainDeviceHelp extends BaseActivtiy implements
		View.OnClickListener {
	public static final String TAG = "FragmentMainDeviceHelp";
	public final int mode = 0;
	public View backButton;
	public WechatDownloadDialog wechatShare;
	public View appVersionLayout;
	public View videoGuideLayout;
	public View serviceLayout;
	public View wechatLayout;
	public View userManualLayout;
	public View faqLayout;

	/**
	 * Passes titleName, the extra that pages such as the battery page read for their action bar
	 * title, then replaces the default activity animation with a fade.
	 */
	private void startPage(Class<?> cls, String titleName) {
		Intent i = new Intent(this, cls);
		i.putExtra("titleName", titleName);
		startActivity(i);
		overridePendingTransition(
				android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Logs the support_social event against the application context, then keeps the new dialog in
	 * wechatShare until onActivityResult clears it.
	 */
	private void openSocialShare() {
		Context ctx = ApplicationMain.getInstance().getApplicationContext();
		MobclickAgent.onEvent(ctx, "support_social");
		wechatShare = new WechatDownloadDialog(
				this);
	}
	@Override
	public void loadIntentData() {
	}
	@Override
	public void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes through onBackPressed, so it behaves like the system back key.
				onBackPressed();
			}
		});
		wechatLayout.setOnClickListener(this);
		appVersionLayout.setOnClickListener(this);
		videoGuideLayout.setOnClickListener(this);
		faqLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		userManualLayout.setOnClickListener(this);
	}
	@Override
	public void initViews() {
		final TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setText(getString(R.string.label_device_help));

		backButton = findViewById(R.id.action_bar_button_back);
		wechatLayout = findViewById(R.id.layout_wechat_id);
		appVersionLayout = findViewById(R.id.layout_app_version);
		videoGuideLayout = findViewById(R.id.layout_video_guide);
		faqLayout = findViewById(R.id.layout_faq);
		serviceLayout = findViewById(R.id.layout_service);
		userManualLayout = findViewById(R.id.layout_user_manual);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 is handled, and it only drops the dialog reference; other codes are
		// ignored.
		switch (requestCode) {
		case 0: {
			wechatShare = null;
		}
			break;
		}
	}
	@Override
	public void onClick(View v) {
		// Rows are told apart by view id; a click from any other view does nothing.
		int id = v.getId();
		if (id == R.id.layout_wechat_id) {
			openSocialShare();
		} else if (id == R.id.layout_app_version) {
			startPage(
					com.bralevan.app.android.selfbalancingcar.appbase.ui.FragmentMainDeviceHelpSoftwareVersion.class,
					"FragmentMainDeviceHelpSoftwareVersion");
		} else if (id == R.id.layout_video_guide) {
			startPage(FragmentMainDeviceHelpVideoGuide.class,
					"FragmentMainDeviceHelpVideoGuide");
		} else if (id == R.id.layout_faq) {
			startPage(FragmentMainDeviceHelpFaq.class,
					"FragmentMainDeviceHelpFaq");
		} else if (id == R.id.layout_service) {
			startPage(FragmentMainDeviceHelpService.class,
					"FragmentMainDeviceHelpService");
		} else if (id == R.id.layout_user_manual) {
			// The manual opens as a URL page in ActivityDiscoverDetail, which takes url and title
			// extras rather than titleName. Each open is logged as support_user_manual.
			Intent intent = new Intent(this, ActivityDiscoverDetail.class);
			intent.putExtra("url", getString(R.string.user_manual_url));
			intent.putExtra("title", getString(R.string.label_user_manual));
			startActivity(intent);
			MobclickAgent.onEvent(
					ApplicationMain.getInstance().getApplicationContext(),
					"support_user_manual");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_device_help);
		initViews();
		initListeners();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		Logger.logDebug(TAG, "onDestroy called");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.logDebug(TAG, "onPause called");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.logDebug(TAG, "onStop called");
	}

}
