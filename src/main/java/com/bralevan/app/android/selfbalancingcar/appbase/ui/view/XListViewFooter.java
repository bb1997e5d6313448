/*
 * Footer for a list that shows either a hint text or a progress bar inside an inner content view.
 * init inflates the xlistview_footer layout into this LinearLayout and keeps references to its
 * parts. hide and show collapse and restore the content view's height, and setBottomMargin and
 * getBottomMargin move it through its bottom margin. setState, showLoading and showHint switch
 * what is shown.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

public class XListViewFooter extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;
    public final static int STATE_NO_DATA = 3;

    public Context context;
    public View contentView;
    public View progressBar;
    public TextView hintTextView;

    public XListViewFooter(Context context) {
        super(context);
        init(context);
    }

    /**
     * Height 0 collapses the content but keeps the footer in the list; show restores WRAP_CONTENT.
     * The cast needs the content view's layout params to be LinearLayout.LayoutParams, as in every
     * method here that reads them.
     */
    public void hide() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    public final void init(Context context) {
        this.context = context;

        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        contentView = moreView.findViewById(R.id.xlistview_footer_content);

        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintTextView = (TextView) moreView
                .findViewById(R.id.xlistview_footer_hint_textview);

    }

    public void showLoading() {
        hintTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showHint() {
        hintTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.bottomMargin;
    }


    /**
     * 设置footview距离List底部的高度
     *
     */
    public void setBottomMargin(int height) {
        // Negative heights are ignored rather than clamped, so the previous margin stays in place.
        if (height < 0)
            return;
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    /**
     * Both children are reset to INVISIBLE first so that only the one chosen below shows.
     * INVISIBLE keeps their space, unlike the GONE used by showLoading and showHint. Any state
     * other than the three named ones, including STATE_NORMAL, shows the normal hint.
     */
    public void setState(int state) {
        hintTextView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        hintTextView.setVisibility(View.INVISIBLE);
        if (state == STATE_READY) {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == STATE_LOADING) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (state == STATE_NO_DATA) {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(R.string.no_data);
        } else {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

}
