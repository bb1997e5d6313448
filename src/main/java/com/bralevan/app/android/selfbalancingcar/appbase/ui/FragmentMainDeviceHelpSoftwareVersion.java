/*
 * Shows the installed app version in an activity. onCreate measures the screen width, sizes the
 * icon and circle images from it, wires the back button and writes "V" plus the package's
 * versionName; onStart writes the version again. The check-update button is removed from the
 * layout and the label is hidden.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;

public class FragmentMainDeviceHelpSoftwareVersion extends BaseActivtiy implements View.OnClickListener {

	public static final String TAG = "FragmentMainDeviceHelpSoftwareVersion";

	public View backButton;
    /**
     * Fractions of the screen width: on a 1080 px screen the icon is 324 px and the circle 432 px
     * square.
     */
    public final float iconScale = 0.3f;
    public final float circleScale = 0.4f;
    public int screenWidth;
    public Button checkUpdateButton;

    private void showVersionName() {
        TextView textView = (TextView) findViewById(R.id.tv_current_version);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionName "2.1.0" shows "V2.1.0". If the package lookup fails the text is left as
            // it was and the error is only logged.
            textView.setText("V" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setTextById(R.id.tv_label, getString(R.string.label_setting_software_default));
    }

	@Override
    public void initViews() {
        backButton = findViewById(R.id.action_bar_button_back);
        TextView textView = findViewById(R.id.action_bar_title);
        textView.setText(getString(R.string.label_help_app_version));
        checkUpdateButton = (Button) findViewById(R.id.btn_check_update);
        checkUpdateButton.setVisibility(View.GONE);
        // INVISIBLE keeps the label's space in the layout, unlike GONE used for the button above.
        findViewById(R.id.tv_label).setVisibility(View.INVISIBLE);
        ImageView iconView = (ImageView) findViewById(R.id.iv_icon);
        FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
        // Needs screenWidth, which onCreate sets before calling initViews; at 0 both images would
        // be sized 0.
        iconLayoutParams.width = (int) (screenWidth * iconScale);
        iconLayoutParams.height = iconLayoutParams.width;
        iconView.setLayoutParams(iconLayoutParams);
        ImageView circleView = (ImageView) findViewById(R.id.iv_circle);
        FrameLayout.LayoutParams circleLayoutParams = (FrameLayout.LayoutParams) circleView.getLayoutParams();
        circleLayoutParams.width = (int) (screenWidth * circleScale);
        circleLayoutParams.height = circleLayoutParams.width;
        circleView.setLayoutParams(circleLayoutParams);
    }

    @Override
    public void initData() {

    }

	@Override
    public void initListeners() {
        // Only backButton gets this listener.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_bar_button_back || id == R.id.action_bar_text_back) {
            onBackPressed();
        }
    }

    /**
     * The view must exist in the current layout; setText is called on the result without a check.
     */
    public final void setTextById(int id, String text) {
        TextView textView = findViewById(id);
        textView.setText(text);
    }

    public final int getScreenWidth(){
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // Returns the display width in pixels, which sets the size of both images.
        display.getSize(point);
        return point.x;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_device_setting_software_version);
        // Must run before initViews, which sizes the images from it.
        screenWidth = getScreenWidth();
        initViews();
        initListeners();
        showVersionName();
	}

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, so on first display the version is written
        // twice.
        showVersionName();
    }
}
