package com.bralevan.app.android.selfbalancingcar.appbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ble.lib.util.Logger;

import java.util.List;

/**
 * The view contains the ring view and the device info view.
 */
public class DeviceCircle extends FrameLayout {
    /** The ring view. */
    RingView ring;
    /** The info view. */
    private DeviceInfoView info;
    /** The listener. */
    CircleListener listener;

    public DeviceCircle(Context context) {
        this(context, null);
    }

    public DeviceCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Initiate the views.
     */
    private void initViews() {
        // The ring is added first, so the info view, added later, is drawn on top of it.
        ring = new RingView(this, getContext());
        // -2 is WRAP_CONTENT; the ring keeps its own size centred in the circle.
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                -2, -2);
        params.gravity = Gravity.CENTER;
        addView(ring, params);
        info = new DeviceInfoView(this, getContext());
        android.widget.FrameLayout.LayoutParams params2 = new android.widget.FrameLayout.LayoutParams(
                -1, -1);
        params2.gravity = Gravity.CENTER;
        addView(info, params2);
    }

    /**
     * Resets the ring.
     */
    public void resetRing() {
        ring.reset();
    }

    /**
     * Updates the device.
     *
     * @param model
     * - the device.
     */
    public void updateDevice(DeviceModel model) {
        Logger.debug("DeviceCircle", "updateDevice(" + model + ")");
        info.setDevice(model);
    }

    /**
     * Updates the device's name.
     *
     * @param name
     * - the device's name.
     */
    public void setDeviceName(String name) {
        info.setDeviceName(name);
    }

    /**
     * Sets the device list.
     *
     * @param devices
     * The devices list.
     */
    public void setDeviceList(List devices) {
        info.setDevices(devices);
    }

    /**
     * Hides the ring view.
     */
    public void hideRing() {
        ring.hide();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = android.view.View.MeasureSpec
                .getMode(widthMeasureSpec);
        int heightMode = android.view.View.MeasureSpec
                .getMode(heightMeasureSpec);
        // Mode 0 is MeasureSpec.UNSPECIFIED, which gives no usable size, so FrameLayout's
        // measuring is used. Otherwise both children get the parent's specs, and the circle takes
        // the spec sizes exactly, even under AT_MOST.
        if (widthMode == 0 || heightMode == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            ring.measure(widthMeasureSpec, heightMeasureSpec);
            info.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(
                    android.view.View.MeasureSpec.getSize(widthMeasureSpec),
                    android.view.View.MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    /**
     * Sets the listener.
     *
     * @param listener
     * - the listener.
     */
    public void setListener(CircleListener listener) {
        this.listener = listener;
    }
}
