/*
 * Shows a non-cancelable error message with a single cancel button; pressing it closes the dialog
 * and posts an ErrorDialog.ErrorEvent with this dialog's code on the default EventBus. The static
 * members track one shared current dialog and its message resource id so the same error is not
 * opened twice in a row. The constructors call show(), so onCreate and setupViews run before the
 * constructor returns.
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

public class CancelDialog extends Dialog {
    public final static String TAG="DialogCancel";

    public Context context;
    // The static helpers of this class show ErrorDialog instances
    public static ErrorDialog currentDialog;
    /**
     * String resource id of the tracked message, or -1 after dismissCurrent; it is 0 before any
     * call.
     */
    public static int currentErrorCode;

    public String description;

    /**
     * Value carried to subscribers in the posted event; -1 when the two-argument constructor is
     * used.
     */
    public int errorCode;

    public static int getErrorCode(CancelDialog errorDialog){
        return errorDialog.errorCode;
    }

    /**
     * Does nothing when no dialog is tracked; otherwise closes it and resets the tracking, so the
     * next showError call with any id opens a new dialog.
     */
    public static void dismissCurrent(){
        if(currentDialog!=null) {
            currentDialog.dismiss();
            currentDialog=null;
            currentErrorCode=-1;
        }
    }

    /**
     * errorCode is a string resource id. A call with the id already tracked is ignored, so two
     * showError calls with the same id open one dialog. Closing that dialog with its button does
     * not reset currentErrorCode, so the id stays suppressed until dismissCurrent runs or a
     * different id is shown.
     */
    public static void showError(@NonNull Context context, int errorCode){
        if(currentErrorCode!=errorCode) {
            dismissCurrent();
            CancelDialog.currentErrorCode=errorCode;
            currentDialog =new ErrorDialog(context, context.getString(errorCode));
        }

    }
    /**
     * Same de-duplication by resource id; code is the separate value the created dialog later
     * posts in its event.
     */
    public static void showErrorWithCode(@NonNull Context context, int errorCode, int code){
        if(currentErrorCode!=errorCode) {
            dismissCurrent();
            CancelDialog.currentErrorCode=errorCode;
            currentDialog =new ErrorDialog(context, context.getString(errorCode),code);
        }

    }
    public CancelDialog(Context context, String description) {
        super(context);
        this.context = context;
        this.description = description;
        // With cancelable off, back presses and outside touches are ignored and the button is the
        // only way to close the dialog.
        setCancelable(false);
        this.errorCode=-1;
        show();
    }
    public CancelDialog(Context context, String description, int errorCode) {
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
        btn1.setText(R.string.cancel);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read before dismiss and the event posted after it, so subscribers
                // run once the dialog is already closed.
                int code = getErrorCode(CancelDialog.this);

                dismiss();

                EventBus.getDefault().post(new ErrorDialog.ErrorEvent(code));
            }
        });
        // Clears the default window background so only the layout's drawn content is visible.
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
     * Carries an error code for EventBus subscribers; the getter returns the same final value.
     */
    public static final class CancelEvent{
        public final int errorCode;

        public CancelEvent(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }




}
