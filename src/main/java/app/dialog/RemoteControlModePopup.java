/*
 * Builds a focusable popup that holds a radio group of control modes. It pre-checks the button
 * that matches the starting mode, then reports each later selection on the default EventBus. Its
 * size comes from dimension resources and its background is transparent.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import app.model.IntValue;

/**
 * Popup with radio buttons for the remote control mode. Each selection passes the matching MODE_
 * constant as an IntValue to EventBus.getDefault().post.
 */
public class RemoteControlModePopup extends PopupWindow {

    public RadioGroup modeGroup;

    public RadioButton oneHandButton;

    public RadioButton handlebarButton;

    /**
     * The MODE_ constants serve both as the initialMode argument and as the IntValue payload
     * posted on selection.
     */
    public static final int MODE_ONE_HAND = 0x110;

    public static final int MODE_HANDLEBAR = 0x111;

    public static final int MODE_GRAVITY = 0x112;

    public static final int MODE_PROGRAM = 0x113;

    public RadioButton gravityButton;

    public final int initialMode;

    public RemoteControlModePopup(Context context, int initialMode) {
        super(context);
        this.initialMode = initialMode;
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.pop_window_remote_control_mode, null);
        setContentView(contentView);

        modeGroup = (RadioGroup) contentView.findViewById(R.id.radioGroup);
        oneHandButton = (RadioButton) contentView.findViewById(R.id.mode_one_hand);
        handlebarButton = (RadioButton) contentView.findViewById(R.id.mode_handlebar);
        gravityButton = (RadioButton) contentView.findViewById(R.id.mode_gravity);

        // Any value other than the first three modes, MODE_PROGRAM included, leaves no button
        // checked.
        if (initialMode == MODE_ONE_HAND) {
            oneHandButton.setChecked(true);
        } else if (initialMode == MODE_HANDLEBAR) {
            handlebarButton.setChecked(true);
        } else if (initialMode == MODE_GRAVITY) {
            gravityButton.setChecked(true);
        }

        Resources resources = context.getResources();
        setWidth((int) resources.getDimension(R.dimen.remote_control_pop_window_width));
        // getDimension returns pixels, so the extra 40 is in raw pixels, not density-independent
        // units.
        setHeight((int) resources.getDimension(R.dimen.remote_control_pop_window_height) + 40);
        // A non-null background with focusable set lets outside touches and the back key close the
        // popup.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        setFocusable(true);

        // Registered after the initial setChecked, so pre-selecting the starting mode posts no
        // event; only later changes do.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.mode_one_hand) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new IntValue(MODE_ONE_HAND));
                } else if (checkedId == R.id.mode_handlebar) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new IntValue(MODE_HANDLEBAR));
                } else if (checkedId == R.id.mode_gravity) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new IntValue(MODE_GRAVITY));
                } else if (checkedId == R.id.modeProgram) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new IntValue(MODE_PROGRAM));
                }
            }
        });
    }
}
