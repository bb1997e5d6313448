/*
 * Privacy prompt whose text carries the user-agreement and privacy-policy titles as colored
 * clickable spans, each opening ActivityDiscoverDetail with a page URL and a title. The dialog
 * ignores the back key and outside touches. Its cancel control swaps it for a PrivacyNextDialog,
 * created once and then reused. The commit control gets no listener here and is reached through
 * getCommitView, so the caller attaches the confirm behavior.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.discover.ActivityDiscoverDetail;

import app.util.ClickableSpanTouchListener;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    public TextView contentView;
    /**
     * Created on the first cancel tap and kept, so later taps show the same second dialog again.
     */
    public PrivacyNextDialog nextDialog;
    public TextView commitView;
    public Context context;

    public PrivacyDialog(@NonNull Context context) {
        this(context, R.style.LoadingDialog);
    }

    public PrivacyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_privacy);
        // Both span handlers read this field when clicked to build and start their Intent.
        this.context = context;
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);

        contentView = findViewById(R.id.tv_content);
        commitView = findViewById(R.id.tv_commit);
        String text = context.getString(R.string.privacy_content);
        SpannableString spannableString = new SpannableString(text);

        String userAgreement = context.getString(R.string.title_user_agreement1);
        // The content string must contain the phrase: a missing phrase gives -1 here, and setSpan
        // rejects a negative start.
        int userAgreementStart = text.indexOf(userAgreement);
        // userAgreementSpan is already non-null: field initializers run after super() and before
        // the rest of this constructor. Example: a phrase of length 6 found at index 20 is spanned
        // over 20 to 26, exclusive at both ends so text inserted at either edge is not covered.
        spannableString.setSpan(userAgreementSpan, userAgreementStart, userAgreementStart + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A second span over the identical range gives the link its fixed color.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CA0612")), userAgreementStart, userAgreementStart + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacy = context.getString(R.string.title_privacy1);
        int privacyStart = text.indexOf(privacy);
        spannableString.setSpan(privacySpan, privacyStart, privacyStart + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CA0612")), privacyStart, privacyStart + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setText(spannableString);
        // Taps on the text are routed to ClickableSpanTouchListener; no movement method is set on
        // the view.
        contentView.setOnTouchListener(new ClickableSpanTouchListener());

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static Context getDialogContext(PrivacyDialog privacyDialog) {
        return privacyDialog.context;
    }

    /**
     * Exposed so the caller can attach its own confirm handling; this class sets none on it.
     */
    public TextView getCommitView() {
        return commitView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            if (nextDialog == null) {
                nextDialog = new PrivacyNextDialog(context);
            }
            // The second dialog is shown first, then this one is dismissed.
            nextDialog.show();
            dismiss();
        }
    }

    public ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            // Opens ActivityDiscoverDetail with url and title extras. The stored context must be able to
            // start an activity.
            Intent intent = new Intent(context, ActivityDiscoverDetail.class);
            intent.putExtra("url", "http://www.vendor.example/app/user_agreement.html");
            intent.putExtra("title", context.getString(R.string.title_user_agreement));
            context.startActivity(intent);
        }
    };

    /**
     * Works like the user-agreement span but opens the privacy page with the privacy title.
     */
    public ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            Intent intent = new Intent(context, ActivityDiscoverDetail.class);
            intent.putExtra("url", "http://www.vendor.example/app/privacy.html");
            intent.putExtra("title", context.getString(R.string.title_privacy));
            context.startActivity(intent);
        }
    };

}
