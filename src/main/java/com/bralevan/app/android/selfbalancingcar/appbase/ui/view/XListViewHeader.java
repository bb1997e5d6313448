/*
 * Pull-down header for a list: an arrow, a hint text and a progress bar inside a content view
 * whose height the caller drives while the user drags. setVisiableHeight grows or shrinks the
 * content view. setState swaps the arrow animation, progress bar and hint text, and records the
 * last state in the state field so each transition is applied only once.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

public class XListViewHeader extends LinearLayout {
    public LinearLayout contentView;
    public ImageView arrowImageView;
    public ProgressBar progressBar;
    public TextView hintTextView;
    /**
     * Starts at STATE_NORMAL, so a first setState(STATE_NORMAL) changes nothing on screen.
     */
    public int state = STATE_NORMAL;

    public Animation rotateUpAnimation;
    public Animation rotateDownAnimation;

    /**
     * Duration in milliseconds of both arrow rotations.
     */
    public final int rotateDuration = 180;

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    public XListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
        // The content starts at height 0, so the header stays invisible until setVisiableHeight
        // enlarges it. Bottom gravity keeps the content pinned to the bottom edge as it grows.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.xlistview_header, null);
        addView(contentView, lp);
        setGravity(Gravity.BOTTOM);


        arrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(rotateDuration);
        // fillAfter keeps the arrow in its rotated position after the animation ends. The up and
        // down rotations mirror each other, so going from READY back to NORMAL turns the arrow
        // back.
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(rotateDuration);
        rotateDownAnimation.setFillAfter(true);
    }


    /**
     * Returns the laid-out height, which can lag behind a value just set by setVisiableHeight
     * until the next layout pass.
     */
    public int getVisiableHeight() {
        return contentView.getHeight();
    }

    public void setState(int state) {
        if (state == this.state)
            return;

        if (state == STATE_REFRESHING) {
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowImageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case STATE_NORMAL:
                // The arrow rotates back only when leaving READY. Leaving REFRESHING just clears
                // any leftover animation, so the arrow reappears unrotated.
                if (this.state == STATE_READY) {
                    arrowImageView.startAnimation(rotateDownAnimation);
                }
                if (this.state == STATE_REFRESHING) {
                    arrowImageView.clearAnimation();
                }
                hintTextView.setText(R.string.xlistview_header_hint_normal);
                break;
            case STATE_READY:
                if (this.state != STATE_READY) {
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(rotateUpAnimation);
                    hintTextView.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case STATE_REFRESHING:
                hintTextView.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
        }

        this.state = state;
    }

    public void setVisiableHeight(int height) {
        // Negative heights, such as -15, are clamped to 0 so the header fully collapses.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

}
