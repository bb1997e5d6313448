/*
 * Top-anchored, full-width panel that explains why a permission is requested. The constructor
 * inflates the layout, sizes and positions the window and looks up both text views;
 * showPermissionTip then fills the title and body for the given permission and shows the dialog.
 */
package app.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

public class PermissionTipDialog extends Dialog {

    public TextView titleView;
    public TextView contentView;

    public PermissionTipDialog(@NonNull Context context) {
        this(context, R.style.LoadingDialog);
    }

    public PermissionTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_permission_tip);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width and height are written into the window's attribute object so the panel spans the
        // screen width and wraps the height of its text.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.TOP);

        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
    }

    public void showPermissionTip(String permission) {
        // Only coarse location has texts here; for any other permission the dialog still shows,
        // with the layout's texts or those left by an earlier call.
        switch (permission) {
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                titleView.setText(getContext().getString(R.string.permission_tip1));
                contentView.setText(getContext().getString(R.string.permission_tip2));
                break;
        }
        show();
    }
}
