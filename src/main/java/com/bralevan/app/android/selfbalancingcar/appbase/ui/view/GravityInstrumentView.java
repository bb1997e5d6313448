package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The joystick of GestureInstrumentViewd driven by the tilt sensor: the screen sets the inner
 * circle's offset, and finger dragging can be switched off.
 */
public class GravityInstrumentView extends GestureInstrumentViewd {

    public GravityInstrumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /** True while control is enabled, so moves of the inner circle should be acted on. */
    public boolean isTouchable() {
        return controlEnabled;
    }

    /** Moves the inner circle to these fractions of the travel, -1..1 on each axis. */
    public void setInnerCircleOffset(float x, float y) {
        setInnerCirclePosition(x, y);
    }
}
