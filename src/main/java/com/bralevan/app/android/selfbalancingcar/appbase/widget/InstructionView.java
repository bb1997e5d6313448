/*
 * Draws an overlay of hint rectangles, icons and texts that line up with controls in another
 * activity's layout. show stores the activity, makes every child invisible and asks for a reveal.
 * The next onLayout then places each hint group from the on-screen position of its target control,
 * shifted by this view's own top on screen, and makes the children visible. Because positions are
 * read from the targets during onLayout, the hints line up only once those targets have been laid
 * out. The high beam and handlebar light hints stay hidden while their target layouts are not
 * shown, and hide returns the view to plain FrameLayout layout.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.ble.lib.util.Logger;

/**
 * The instruction view.
 */
public class InstructionView extends FrameLayout {
    /** Indicates whether we need to reveal. */
    private boolean needsReveal;
    /** Indicates whether the high beam is hidden. */
    private boolean highBeamHidden;
    /** Indicates whether the handlebar light is hidden. */
    private boolean handlebarLightHidden;
    /** The horizontal padding. */
    private int horizontalPadding;
    /** The vertical padding. */
    private int verticalPadding;
    /** The height offset. */
    private int heightOffset;
    /** The activity. */
    private Activity activity;
    /** Indicates whether the view is visible. */
    private boolean visible;

    public InstructionView(Context context) {
        this(context, null);
    }

    public InstructionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InstructionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both paddings are read once, in pixels, from dimension resources. horizontalPadding is
        // also used for the vertical insets of the menu and lock rectangles.
        horizontalPadding = getResources().getDimensionPixelSize(R.dimen.instruction_rectangle_m_horizontal_padding);
        verticalPadding = getResources().getDimensionPixelSize(R.dimen.instruction_rectangle_m_vertical_padding);
    }

    /**
     * Lays out the menu hint.
     */
    private void layoutMenuHint() {
        // The menu button is looked up in the stored activity on every layout pass, so that
        // activity must contain a view with this id.
        ImageView menuButton = (ImageView) activity.findViewById(R.id.action_bar_button_menu);
        int[] location = new int[2];
        menuButton.getLocationOnScreen(location);
        int left = location[0];
        // child.layout takes positions relative to this view, so screen y is shifted by
        // heightOffset. Screen x is used as is, so the hints line up only when this view's left
        // edge sits at screen x 0.
        int top = location[1] - heightOffset;
        int width = menuButton.getWidth();
        int height = menuButton.getHeight();
        View menuRectangle = findViewById(R.id.instruction_menu_rectangle);
        View menuIcon = findViewById(R.id.instruction_menu_icon);
        View menuText = findViewById(R.id.instruction_menu_text);
        // The rectangle is inset by horizontalPadding on all four sides of the button. For
        // example, a 100x100 button at (20, 40) with padding 8 gives a rectangle from (28, 48) to
        // (112, 132).
        menuRectangle.layout(left + horizontalPadding, top + horizontalPadding,
                left + width - horizontalPadding, top + height - horizontalPadding);
        menuIcon.layout(left, top, left + width, top + height);
        // The text starts two paddings to the right of the button and is centred on it vertically
        // using its measured height.
        menuText.layout(left + width + horizontalPadding * 2, top + height / 2 - menuText.getMeasuredHeight() / 2,
                left + width + horizontalPadding * 2 + menuText.getMeasuredWidth(), top + height / 2 + menuText.getMeasuredHeight() / 2);
    }

    /**
     * Lays out the lock hint.
     */
    private void layoutLockHint() {
        View lockView = activity.findViewById(R.id.checkbox_lock);
        int[] location = new int[2];
        lockView.getLocationOnScreen(location);
        int width = lockView.getWidth();
        int height = lockView.getHeight();
        int left = location[0];
        int top = location[1] - heightOffset;
        View lockRectangle = findViewById(R.id.instruction_lock_rectangle);
        View lockIcon = findViewById(R.id.instruction_lock_icon);
        View lockText = findViewById(R.id.instruction_lock_text);
        // Unlike the menu hint, this rectangle grows outward by horizontalPadding on every side of
        // the lock.
        lockRectangle.layout(left - horizontalPadding, top - horizontalPadding,
                left + width + horizontalPadding, top + height + horizontalPadding);
        // The icon covers only the left half of the lock view's width.
        lockIcon.layout(left, top, left + width / 2, top + height);
        // The text ends two paddings left of the lock and extends left by its measured width. For
        // example, a lock at left 600 with padding 8 and a text width of 120 gives text from 464
        // to 584.
        lockText.layout(left - horizontalPadding * 2 - lockText.getMeasuredWidth(),
                top + height / 2 - lockText.getMeasuredHeight() / 2, left - horizontalPadding * 2,
                top + height / 2 + lockText.getMeasuredHeight() / 2);
    }

    /**
     * Lays out the setting hint.
     */
    private void layoutSettingHints() {
        View settingButton = activity.findViewById(R.id.slidingbar_button_setting);
        View warningButton = activity.findViewById(R.id.slidingbar_button_warning);
        View deviceButton = activity.findViewById(R.id.slidingbar_button_device);
        int[] location = new int[2];
        // One location array is reused for all three buttons, so each button's values are copied
        // out before the next getLocationOnScreen overwrites it.
        settingButton.getLocationOnScreen(location);
        int settingLeft = location[0];
        int settingTop = location[1] - heightOffset;
        int settingWidth = settingButton.getWidth();
        int settingHeight = settingButton.getHeight();
        warningButton.getLocationOnScreen(location);
        int warningLeft = location[0];
        int warningTop = location[1] - heightOffset;
        int warningWidth = warningButton.getWidth();
        int warningHeight = warningButton.getHeight();
        deviceButton.getLocationOnScreen(location);
        int deviceLeft = location[0];
        int deviceTop = location[1] - heightOffset;
        int deviceWidth = deviceButton.getWidth();
        int deviceHeight = deviceButton.getHeight();
        View shortcutRectangleView = findViewById(R.id.instruction_shortcut_rectangle);
        // A single rectangle spans from the setting button's left edge to the device button's
        // right edge, so the setting button must lie left of the device button. It is inset
        // vertically by verticalPadding.
        shortcutRectangleView.layout(settingLeft + horizontalPadding, settingTop + verticalPadding,
                deviceLeft + deviceWidth - horizontalPadding, settingTop + settingHeight - verticalPadding);
        View settingIcon = findViewById(R.id.instruction_setting_icon);
        settingIcon.layout(settingLeft, settingTop, settingLeft + settingWidth, settingTop + settingHeight);
        View warningIcon = findViewById(R.id.instruction_alarm_icon);
        warningIcon.layout(warningLeft, warningTop, warningLeft + warningWidth, warningTop + warningHeight);
        View deviceIcon = findViewById(R.id.instruction_device_icon);
        deviceIcon.layout(deviceLeft, deviceTop, deviceLeft + deviceWidth, deviceTop + deviceHeight);
        View warningText = findViewById(R.id.instruction_alarm_text);
        // The warning text is centred over its button and placed two vertical paddings above it.
        // The setting and device texts then reuse its top and bottom.
        int warningTextLeft = warningLeft + warningWidth / 2 - warningText.getMeasuredWidth() / 2;
        int warningTextTop = warningTop - verticalPadding * 2 - warningText.getMeasuredHeight();
        int warningTextRight = warningTextLeft + warningText.getMeasuredWidth();
        int warningTextBottom = warningTextTop + warningText.getMeasuredHeight();
        warningText.layout(warningTextLeft, warningTextTop, warningTextRight, warningTextBottom);
        View settingText = findViewById(R.id.instruction_setting_text);
        int settingTextRight = settingLeft + settingWidth / 2 + settingText.getMeasuredWidth() / 2;
        // If the centred setting text comes within two paddings of the warning text, it is pushed
        // left. For example, warningTextLeft 300, padding 8 and a centred right edge of 290 leave
        // a gap of 10, which is less than 16, so the right edge becomes 284.
        if (warningTextLeft - settingTextRight < horizontalPadding * 2) {
            settingTextRight = warningTextLeft - horizontalPadding * 2;
        }
        settingText.layout(settingTextRight - settingText.getMeasuredWidth(), warningTextTop, settingTextRight, warningTextBottom);
        View deviceText = findViewById(R.id.instruction_device_text);
        int deviceTextLeft = deviceLeft + deviceWidth / 2 - deviceText.getMeasuredWidth() / 2;
        // This mirrors the setting rule on the right side. For example, warningTextRight 420,
        // padding 8 and a centred left edge of 430 leave a gap of 10, so the device text starts at
        // 436.
        if (deviceTextLeft - warningTextRight < horizontalPadding * 2) {
            deviceTextLeft = warningTextRight + horizontalPadding * 2;
        }
        deviceText.layout(deviceTextLeft, warningTextTop, deviceTextLeft + deviceText.getMeasuredWidth(), warningTextBottom);
    }

    /**
     * Lays out the shortcut hint.
     */
    private void layoutShortcutHint() {
        View shortcutRectangle = findViewById(R.id.instruction_shortcut_rectangle);
        int[] location = new int[2];
        // This reads the shortcut rectangle after layoutSettingHints has placed it, so onLayout
        // must call that method first.
        shortcutRectangle.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1] - heightOffset;
        int width = shortcutRectangle.getWidth();
        int height = shortcutRectangle.getHeight();
        // The display width is read from the stored activity's default display.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        View swipeLayout = findViewById(R.id.instruction_swipe_layout);
        // The swipe layout is the shortcut rectangle mirrored across the display width. For
        // example, a display 1080 wide and a rectangle at left 100 with width 300 give the swipe
        // layout x from 680 to 980, at the same top and height.
        swipeLayout.layout(size.x - left - width, top, size.x - left, top + height);
    }

    /**
     * Lays out the high beam hint.
     */
    private void layoutHighBeamHint() {
        View highBeamLayoutView = activity.findViewById(R.id.layout_high_beam);
        // Any visibility other than 0 marks the hint hidden and skips its layout; onLayout then
        // leaves its three children invisible.
        if (highBeamLayoutView.getVisibility() != 0) {
            highBeamHidden = true;
        } else {
            highBeamHidden = false;
            // The icon inside the layout, not the layout itself, is the target the hint is
            // measured against.
            View highBeamIconView = activity.findViewById(R.id.icon_high_beam);
            int[] location = new int[2];
            highBeamIconView.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1] - heightOffset;
            int width = highBeamIconView.getWidth();
            int height = highBeamIconView.getHeight();
            View frontLightRectangle = findViewById(R.id.instruction_high_beam_rectangle);
            View frontLightIcon = findViewById(R.id.instruction_high_beam_icon);
            View frontLightText = findViewById(R.id.instruction_high_beam_text);
            // The rectangle grows by horizontalPadding to the left and right and by
            // verticalPadding above and below the icon.
            frontLightRectangle.layout(left - horizontalPadding, top - verticalPadding,
                    left + width + horizontalPadding, top + height + verticalPadding);
            frontLightIcon.layout(left, top, left + width, top + height);
            // The text starts two paddings right of the icon and is centred on it vertically.
            frontLightText.layout(left + width + horizontalPadding * 2, top + height / 2 - frontLightText.getMeasuredHeight() / 2,
                    left + width + horizontalPadding * 2 + frontLightText.getMeasuredWidth(), top + height / 2 + frontLightText.getMeasuredHeight() / 2);
        }
    }

    /**
     * Lays out the head light hint.
     */
    private void layoutHeadLightHint() {
        // This hint has no visibility check, so onLayout always reveals its children.
        View headLightView = activity.findViewById(R.id.icon_head_light);
        int[] location = new int[2];
        headLightView.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1] - heightOffset;
        int width = headLightView.getWidth();
        int height = headLightView.getHeight();
        View headLightRectangle = findViewById(R.id.instruction_head_light_rectangle);
        View headLightIcon = findViewById(R.id.instruction_head_light_icon);
        View headLightText = findViewById(R.id.instruction_head_light_text);
        headLightRectangle.layout(left - horizontalPadding, top - verticalPadding,
                left + width + horizontalPadding, top + height + verticalPadding);
        headLightIcon.layout(left, top, left + width, top + height);
        headLightText.layout(left + width + horizontalPadding * 2, top + height / 2 - headLightText.getMeasuredHeight() / 2,
                left + width + horizontalPadding * 2 + headLightText.getMeasuredWidth(), top + height / 2 + headLightText.getMeasuredHeight() / 2);
    }

    /**
     * Obtains the height offset.
     */
    private int getHeightOffset() {
        int[] location = new int[2];
        // Only the y coordinate is returned. Subtracting it turns a target's screen position into
        // a position inside this view: a view top at screen y 75 and a target at y 300 give a
        // local top of 225.
        getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Lays out the handle bar light hint.
     */
    private void layoutHandlebarLightHint() {
        View handbarLayoutView = activity.findViewById(R.id.layout_handlebar_light);
        // Uses the same hidden check as the high beam hint; the result is kept in
        // handlebarLightHidden for the reveal step.
        if (handbarLayoutView.getVisibility() != 0) {
            handlebarLightHidden = true;
        } else {
            handlebarLightHidden = false;
            View handbarIconView = activity.findViewById(R.id.icon_handlebar_light);
            int[] location = new int[2];
            handbarIconView.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1] - heightOffset;
            int width = handbarIconView.getWidth();
            int height = handbarIconView.getHeight();
            View handLightRectangle = findViewById(R.id.instruction_handlebar_light_rectangle);
            View handLightIcon = findViewById(R.id.instruction_handlebar_light_icon);
            View handLightText = findViewById(R.id.instruction_handlebar_light_text);
            handLightRectangle.layout(left - horizontalPadding, top - verticalPadding,
                    left + width + horizontalPadding, top + height + verticalPadding);
            handLightIcon.layout(left, top, left + width, top + height);
            // As with the lock hint, the text ends two paddings left of the icon.
            handLightText.layout(left - horizontalPadding * 2 - handLightText.getMeasuredWidth(),
                    top + height / 2 - handLightText.getMeasuredHeight() / 2, left - horizontalPadding * 2,
                    top + height / 2 + handLightText.getMeasuredHeight() / 2);
        }
    }

    /**
     * Lays out the device hint.
     */
    private void layoutDeviceHint() {
        // The device, map and website hints share one pattern: a padded rectangle around the
        // button and a text above it.
        View deviceButton = activity.findViewById(R.id.button_device);
        int[] location = new int[2];
        deviceButton.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1] - heightOffset;
        int width = deviceButton.getWidth();
        int height = deviceButton.getHeight();
        View homeRectangle = findViewById(R.id.instruction_home_rectangle);
        View homeIcon = findViewById(R.id.instruction_home_icon);
        View homeText = findViewById(R.id.instruction_home_text);
        homeRectangle.layout(left - horizontalPadding, top - verticalPadding,
                left + width + horizontalPadding, top + height + verticalPadding);
        homeIcon.layout(left, top, left + width, top + height);
        // The text is centred over the button and ends two vertical paddings above its top. For
        // example, a button at left 200, width 120 and top 900, a 160x40 text and padding 6 give
        // text from (180, 848) to (340, 888).
        homeText.layout(left + deviceButton.getWidth() / 2 - homeText.getMeasuredWidth() / 2,
                top - verticalPadding * 2 - homeText.getMeasuredHeight(),
                left + deviceButton.getWidth() / 2 + homeText.getMeasuredWidth() / 2,
                top - verticalPadding * 2);
    }

    /**
     * Lays out the map hint.
     */
    private void layoutMapHint() {
        // Placed the same way as the device hint, measured against the map button.
        View mapButton = activity.findViewById(R.id.button_map);
        int[] location = new int[2];
        mapButton.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1] - heightOffset;
        int width = mapButton.getWidth();
        int height = mapButton.getHeight();
        View mapRectangle = findViewById(R.id.instruction_map_rectangle);
        View mapIcon =  findViewById(R.id.instruction_map_icon);
        View mapText =  findViewById(R.id.instruction_map_text);
        mapRectangle.layout(left - horizontalPadding, top - verticalPadding,
                left + width + horizontalPadding, top + height + verticalPadding);
        mapIcon.layout(left, top, left + width, top + height);
        mapText.layout(left + mapButton.getWidth() / 2 - mapText.getMeasuredWidth() / 2,
                top - verticalPadding * 2 - mapText.getMeasuredHeight(),
                left + mapButton.getWidth() / 2 + mapText.getMeasuredWidth() / 2,
                top - verticalPadding * 2);
    }

    /**
     * Lays out the website hint.
     */
    private void layoutWebsiteHint() {
        // Placed the same way as the device and map hints, so all three texts sit above their
        // buttons.
        View webSiteButton = activity.findViewById(R.id.button_website);
        int[] location = new int[2];
        webSiteButton.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1] - heightOffset;
        int width = webSiteButton.getWidth();
        int height = webSiteButton.getHeight();
        View websiteRectangle = findViewById(R.id.instruction_website_rectangle);
        View websiteIcon = findViewById(R.id.instruction_website_icon);
        View websiteText = findViewById(R.id.instruction_website_text);
        websiteRectangle.layout(left - horizontalPadding, top - verticalPadding,
                left + width + horizontalPadding, top + height + verticalPadding);
        websiteIcon.layout(left, top, left + width, top + height);
        websiteText.layout(left + webSiteButton.getWidth() / 2 - websiteText.getMeasuredWidth() / 2,
                top - verticalPadding * 2 - websiteText.getMeasuredHeight(),
                left + webSiteButton.getWidth() / 2 + websiteText.getMeasuredWidth() / 2,
                top - verticalPadding * 2);
    }

    /**
     * Hides the instruction view.
     */
    public void hide() {
        // Clearing visible makes any later onLayout fall back to plain FrameLayout layout.
        visible = false;
        setVisibility(View.GONE);
    }

    /**
     * Shows the instruction view.
     *
     * @param activity
     * - the activity to show the instruction view.
     */
    public void show(Activity activity) {
        // The activity is kept for the target lookups in every layout pass until show is called
        // again.
        this.activity = activity;
        visible = true;
        for (int i = 0; i < getChildCount(); i++) {
            // Children are made invisible rather than gone, so they are still measured for the
            // text placements but stay unseen until onLayout has positioned them.
            getChildAt(i).setVisibility(View.INVISIBLE);
        }
        // The reveal flag is set before the view becomes visible, so the next layout pass shows
        // the children after positioning them.
        needsReveal = true;
        setVisibility(View.VISIBLE);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.debug("InstructionView", "onLayout(" + changed + ", "
                + left + ", " + top + ", " + right + ", " + bottom + ")");
        // When not shown, the view lays out its children normally and skips every lookup in the
        // stored activity.
        if (!visible) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // The offset is refreshed on every pass, so the hints follow if this view moves on screen.
        heightOffset = getHeightOffset();
        // super.onLayout is not called on this path; the children are positioned only by the
        // methods below.
        layoutMenuHint();
        layoutLockHint();
        layoutSettingHints();
        // This must come after layoutSettingHints, because it reads the shortcut rectangle's new
        // position.
        layoutShortcutHint();
        layoutHighBeamHint();
        layoutHeadLightHint();
        layoutHandlebarLightHint();
        layoutDeviceHint();
        layoutMapHint();
        layoutWebsiteHint();
        // The reveal happens once per show and only after positions are set, so the hints never
        // appear at their old bounds; later passes only reposition them.
        if (needsReveal) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int id = child.getId();
                if (id == R.id.instruction_high_beam_rectangle ||
                        id == R.id.instruction_high_beam_icon ||
                        id == R.id.instruction_high_beam_text) {
                    // High beam children are shown only if layoutHighBeamHint found its target
                    // visible in this pass; otherwise they stay invisible from show.
                    if (!highBeamHidden) {
                        child.setVisibility(View.VISIBLE);
                    }
                } else if (id == R.id.instruction_handlebar_light_rectangle ||
                        id == R.id.instruction_handlebar_light_icon ||
                        id == R.id.instruction_handlebar_light_text) {
                    // Handlebar light children follow the same rule as the high beam ones, using
                    // handlebarLightHidden.
                    if (!handlebarLightHidden) {
                        child.setVisibility(View.VISIBLE);
                    }
                } else {
                    child.setVisibility(View.VISIBLE);
                }
            }
            // Clearing the flag makes the visibility choice final until the next show, even if a
            // target's visibility changes later.
            needsReveal = false;
        }
    }
}
