/*
 * Builds a horizontal pair, an ImageView followed by a TextView label, entirely in the
 * constructor. The setters pass straight through to those two child views. Both children must
 * exist before setImageResource and setText run, which the constructor ensures by creating them
 * first.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageTextView extends LinearLayout {

	public ImageView image = null;

	public TextView label = null;

	@TargetApi(Build.VERSION_CODES.M)
    public ImageTextView(Context context,int resId, String content) {
        super(context);
        this.image = new ImageView(context);
        this.label = new TextView(context);
        // Safe only because image was assigned just above; with the lines swapped, this call would
        // hit a null field.
        this.setImageResource(resId);
        // Padding values are raw pixels, so the gap looks different on screens of different
        // density.
        image.setPadding(0, 20, 0, 0);
        this.setText(content);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 10, 0, 0);
        // setTextSize(float) treats 12 as scaled pixels.
        label.setTextSize(12);
        // The view is not clickable but can take focus.
        this.setClickable(false);
        this.setFocusable(true);

        this.setBackgroundResource(android.R.color.transparent);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(image);
        this.addView(label);
    }

    public void setImageResource(int resId) {
        image.setImageResource(resId);
    }

    /**
     * The int overload treats its argument as a string resource id, not as text to display.
     */
    public void setText(int resId) {
        label.setText(resId);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }


    public void setText(CharSequence text) {
        label.setText(text);
    }
}
