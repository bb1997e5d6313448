/*
 * Shows a two-button confirmation dialog whose title and message come from its arguments, and
 * hands each button click to a HelmetDialogListener. Callers build it through one of the two
 * factories, which store title, content and code in the arguments bundle; onCreateDialog reads
 * them back into fields before inflating the layout. On any dismissal it posts a DialogCodeEvent
 * carrying the code on the default EventBus, so subscribers can tell which dialog closed. Neither
 * button closes the dialog by itself.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class HelmetConfirmDialog extends BaseDialogFragment {

    public static final String DIALOG_TAG = "DialogHelmet";

    public static final String ARG_TITLE = "dialog_title";
    public static final String ARG_CONTENT = "dialog_content";
    public static final String ARG_CODE = "dialog_code";

    /**
     * Defaults stay in effect when the fragment has no arguments: empty texts and code 0.
     */
    public String title = "";
    public String content = "";
    public int code = 0;

    /**
     * Held only in this field; the arguments bundle carries title, content and code but not the
     * listener.
     */
    public HelmetDialogListener listener;

    public interface HelmetDialogListener {
        void onConfirm(Dialog d, View v);

        void onCancel(Dialog d, View v);
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so state must come
     * from setArguments, not constructor parameters.
     */
    public HelmetConfirmDialog() {

    }

    public static HelmetConfirmDialog newInstance(String title, String content, int code, HelmetDialogListener listener) {
        HelmetConfirmDialog f = new HelmetConfirmDialog();
        f.setListener(listener);
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        args.putInt(ARG_CODE, code);
        f.setArguments(args);
        return f;
    }

    public static HelmetConfirmDialog newInstanceWithoutCode(String title, String content, HelmetDialogListener listener) {
        HelmetConfirmDialog f = new HelmetConfirmDialog();
        f.setListener(listener);
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        // Integer.MIN_VALUE marks a dialog created without a code. onDismiss still posts an event,
        // carrying that value.
        args.putInt(ARG_CODE, Integer.MIN_VALUE);
        f.setArguments(args);
        return f;
    }

    @Override
    public String getDialogTag() {
        return DIALOG_TAG;
    }

    public final void setListener(HelmetDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading arguments here, not in the factories, lets a recreated fragment restore its
        // texts and code.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            content = getArguments().getString(ARG_CONTENT);
            code = getArguments().getInt(ARG_CODE);
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_helmet_msg, null);
        dialog.setContentView(view);

        final TextView titleText = (TextView) view.findViewById(R.id.dialog_title_text);
        titleText.setText(title);

        TextView contentText = (TextView) view.findViewById(R.id.content);
        contentText.setText(content);

        Button confirmBtn = (Button) view.findViewById(R.id.dialog_button_one);
        confirmBtn.setText(R.string.confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the Dialog so it can dismiss it. With no listener the
                // click does nothing.
                if (listener != null) {
                    listener.onConfirm(dialog, v);
                }
            }
        });

        Button cancelBtn = (Button) view.findViewById(R.id.dialog_button_two);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(dialog, v);
                }
            }
        });

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on every dismissal, whether from a listener, back press or outside touch.
        EventBus.getDefault().post(new DialogCodeEvent(code));
    }

    /**
     * Immutable EventBus payload; subscribers receive it by its type.
     */
    public static final class DialogCodeEvent {
        public final int code;

        public DialogCodeEvent(final int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
