/*
 * Shows a non-cancelable error message with a single confirm button; pressing it closes the dialog
 * and posts an ErrorEvent with the dialog's code on the default EventBus. The static helpers keep
 * at most one tracked dialog, keyed by the string resource id of its message, and replace it only
 * when a different id arrives. The constructors call show(), so the views are filled during
 * construction.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import org.greenrobot.eventbus.EventBus;

public class ErrorDialog extends Dialog {
    public final static String TAG="DialogError";

    public Context context;
    /**
     * Only one tracked dialog at a time; showError and showErrorWithCode replace it,
     * dismissCurrent clears it.
     */
    public static ErrorDialog currentDialog;
    /**
     * Resource id of the tracked message; -1 after dismissCurrent and 0 before any call.
     */
    public static int currentErrorCode;

    public String description;

    public int errorCode;

    public static int getErrorCode(ErrorDialog errorDialog){
        return errorDialog.errorCode;
    }

    /**
     * No effect when nothing is tracked; otherwise closes the dialog and resets both static
     * fields.
     */
    public static void dismissCurrent(){
        if(currentDialog!=null) {
            currentDialog.dismiss();
            currentDialog=null;
            currentErrorCode=-1;
        }
    }

    /**
     * A repeated id is ignored while it is still tracked. The confirm button closes the dialog
     * without resetting the tracked id, so the same id reopens only after dismissCurrent or
     * another id.
     */
    public static void showError(@NonNull Context context, int errorCode){
        if(currentErrorCode!=errorCode) {
            dismissCurrent();
            ErrorDialog.currentErrorCode=errorCode;
            currentDialog =new ErrorDialog(context, context.getString(errorCode));
        }

    }
    /**
     * As showError, but code is stored on the new dialog and later posted in its ErrorEvent.
     */
    public static void showErrorWithCode(@NonNull Context context, int errorCode, int code){
        if(currentErrorCode!=errorCode) {
            dismissCurrent();
            ErrorDialog.currentErrorCode=errorCode;
            currentDialog =new ErrorDialog(context, context.getString(errorCode),code);
        }

    }
    public ErrorDialog(Context context, String description) {
        super(context);
        this.context = context;
        this.description = description;
        setCancelable(false);
        // -1 marks a dialog created without an event code.
        this.errorCode=-1;
        show();
    }
    public ErrorDialog(Context context, String description, int errorCode) {
        super(context);
        this.context = context;
        this.description = description;
        setCancelable(false);
        this.errorCode=errorCode;
        show();
    }

    public final void setupViews(){

        TextView textDescription = (TextView) findViewById(R.id.dialog_text_description);
        textDescription.setText(description);


        Button btn1 = (Button) findViewById(R.id.dialog_button_one);
        btn1.setText(R.string.confirm);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read before dismiss, and the event is posted after the dialog
                // closes.
                int code = getErrorCode(ErrorDialog.this);

                dismiss();

                EventBus.getDefault().post(new ErrorEvent(code));
            }
        });
        // Clears the default window background so only the layout's content shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_error);
        setupViews();
    }

    /**
     * Posted on the default EventBus when the confirm button is pressed; errorCode is -1 for
     * dialogs built without a code.
     */
    public static final class ErrorEvent{
        public final int errorCode;

        public ErrorEvent(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }




}
