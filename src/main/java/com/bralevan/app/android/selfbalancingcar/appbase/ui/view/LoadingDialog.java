/*
 * Wraps a Dialog that shows the dialog_loading layout in the loading_dialog style. The constructor
 * inflates the view and builds the dialog at once, so show, dismiss and isShowing can be called
 * straight after construction.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

public class LoadingDialog {

    public View loadingView;

    public Dialog loadingDialog;

    public Context context;

    public LoadingDialog(Context context) {
        this.context = context;

        loadingView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);

        initDialog();
    }

    public boolean isShowing() {
        return loadingDialog.isShowing();
    }

    public void show() {
        if (loadingDialog != null && loadingDialog.getContext() != null) {
            loadingDialog.show();
        }
    }

    public void dismiss() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public final void initDialog() {
        loadingDialog = new Dialog(context,
                R.style.loading_dialog);
        loadingDialog.setContentView(loadingView);
        // Only touches outside the dialog are blocked; the back key still follows the Dialog's
        // cancelable setting, which stays at its default.
        loadingDialog.setCanceledOnTouchOutside(false);
    }
}
