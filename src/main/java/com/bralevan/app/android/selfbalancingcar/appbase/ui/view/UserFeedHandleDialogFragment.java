/*
 * Shows a small untitled dialog that copies a piece of text and, when allowed, deletes the item it
 * belongs to. newInstance packs every input into the fragment's arguments Bundle, and
 * onCreateDialog reads them back into fields before building the view, so the values survive the
 * framework re-creating the fragment. Copy puts the text on the clipboard. Delete changes nothing
 * locally; it posts an event on the default EventBus for a subscriber to act on. Both actions
 * close the dialog.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import app.model.PlaybackRecord;
import app.model.PlaybackState;

import app.util.Logger;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class UserFeedHandleDialogFragment extends DialogFragment {

    public static final String TAG = "UserFeedHandleFragment";
    public View copyView;
    public View deleteView;
    public View lineView;

    public String content;
    public long contentId = -1;
    public int position = -1;
    public int pageType = -1;
    public int parentIndex = -1;

    public boolean canDel;

    /**
     * parentIndex decides which event type delete will post: a negative value takes the
     * PlaybackRecord path, and zero or more takes the PlaybackState path.
     */
    public static UserFeedHandleDialogFragment newInstance(boolean canDel, String content, long id, int position, int parentIndex, int pageType) {

        UserFeedHandleDialogFragment f = new UserFeedHandleDialogFragment();
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putLong("contentId", id);
        args.putInt("position", position);
        args.putInt("pageType", pageType);
        args.putInt("parentIndex", parentIndex);
        args.putBoolean("canDel",canDel);
        f.setArguments(args);

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(getArguments()!=null) {
            // Bundle.getString with a default also returns "" when null was stored, so a null
            // content becomes an empty string. The numeric fields fall back to -1 only when their
            // key is missing.
            content = getArguments().getString("content", "");
            contentId = getArguments().getLong("contentId", -1);
            position = getArguments().getInt("position", -1);
            pageType = getArguments().getInt("pageType", -1);
            parentIndex = getArguments().getInt("parentIndex", -1);
            canDel = getArguments().getBoolean("canDel");
        }
        Dialog dialog  = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_user_feed_handle, null);

        copyView = contentView.findViewById(R.id.copy);
        lineView = contentView.findViewById(R.id.line);
        deleteView= contentView.findViewById(R.id.delete);

        // The line and delete views are only made visible here; when canDel is false they keep
        // whatever visibility the layout gives them.
        if (canDel) {
            lineView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        }

        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.app_copy), UserFeedHandleDialogFragment.this.content);
                clipboard.setPrimaryClip(clip);
                ToastUtils.showShortToast(R.string.content_copied);
                dismiss();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug(TAG,"parentIndex:"+parentIndex);
                // The event class tells subscribers which case applies, and both events carry
                // contentId as the timestamp. For example, parentIndex 2, position 5 and pageType
                // 1 post a PlaybackState with total 2, current 5 and step 1. With parentIndex -1
                // the same values post a PlaybackRecord with startPosition 5 and endPosition 1.
                if(parentIndex>=0){
                    PlaybackState feed = new PlaybackState();
                    feed.setTimestamp(contentId);
                    feed.setTotal(parentIndex);
                    feed.setCurrent(position);
                    feed.setStep(pageType);
                    EventBus.getDefault().post(feed);
                }else{
                    PlaybackRecord record = new PlaybackRecord();
                    record.setTimestamp(contentId);
                    record.setEndPosition(pageType);
                    record.setStartPosition(position);
                    EventBus.getDefault().post(record);

                }
                dismiss();
            }
        });

        dialog.setContentView(contentView);


        return dialog;
    }
}
