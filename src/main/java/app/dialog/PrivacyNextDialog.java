/*
 * Second privacy prompt, which PrivacyDialog creates from its cancel control, with the same two
 * colored link spans built over a different content string. Commit posts a PrivacyConfirmEvent on
 * the default EventBus without dismissing; quit dismisses this dialog and finishes the hosting
 * Activity. Unlike PrivacyDialog, it leaves back-key and outside-touch cancel at their defaults.
 */
package app.dialog;

import android.app.Activity;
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

import app.model.PrivacyConfirmEvent;
import app.util.ClickableSpanTouchListener;

import org.greenrobot.eventbus.EventBus;

public class PrivacyNextDialog extends Dialog implements View.OnClickListener {

    public TextView contentView;
    public Context context;

    public PrivacyNextDialog(@NonNull Context context) {
        this(context, R.style.LoadingDialog);
    }

    public PrivacyNextDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_privacy_next);
        // Read by the span click handlers and by quit, which casts it to Activity; if it is not an
        // Activity, quit throws ClassCastException.
        this.context = context;
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);

        contentView = findViewById(R.id.tv_content);
        String text = context.getString(R.string.privacy_content2);
        SpannableString spannableString = new SpannableString(text);

        String userAgreement = context.getString(R.string.title_user_agreement1);
        // The content string must contain the user-agreement title, since indexOf returns -1
        // otherwise and setSpan rejects that start.
        int userAgreementStart = text.indexOf(userAgreement);
        // The span fields are initialized before this constructor body runs, so they are ready to
        // attach.
        spannableString.setSpan(userAgreementSpan, userAgreementStart, userAgreementStart + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Coloring is a separate span on the identical start and end.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CA0612")), userAgreementStart, userAgreementStart + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacy = context.getString(R.string.title_privacy1);
        int privacyStart = text.indexOf(privacy);
        spannableString.setSpan(privacySpan, privacyStart, privacyStart + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CA0612")), privacyStart, privacyStart + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setText(spannableString);
        // Taps on the content text reach the link spans through ClickableSpanTouchListener.
        contentView.setOnTouchListener(new ClickableSpanTouchListener());

        findViewById(R.id.tv_commit).setOnClickListener(this);
        findViewById(R.id.tvQuit).setOnClickListener(this);
    }

    public static Context getDialogContext(PrivacyNextDialog privacyNextDialog) {
        return privacyNextDialog.context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_commit) {
            // Only posts the event; the dialog stays on screen until something else dismisses it.
            EventBus.getDefault().post(new PrivacyConfirmEvent());
        }else if (v.getId() == R.id.tvQuit) {
            // The dialog is dismissed before its Activity is finished.
            dismiss();
            ((Activity)context).finish();
        }
    }

    public ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            // Builds the same detail-screen Intent as PrivacyDialog's span, with the page URL and
            // a localized title as extras.
            Intent intent = new Intent(context, ActivityDiscoverDetail.class);
            intent.putExtra("url", "http://www.vendor.example/app/user_agreement.html");
            intent.putExtra("title", context.getString(R.string.title_user_agreement));
            context.startActivity(intent);
        }
    };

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
