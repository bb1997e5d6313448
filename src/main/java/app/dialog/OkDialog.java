/*
 * Shows a non-cancelable message with a title, description and one confirm button; pressing it
 * runs the optional OkCallback and then closes. The constructor calls show() and onCreate fills
 * the views, so creating an instance is enough to display it and callers may keep no reference. A
 * callback set after construction is still used, because the listener reads it at click time.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

public class OkDialog extends Dialog{
    public final static String TAG="DialogOk";

    public final static String TITLE_KEY="title";
    public final static String DESCRIPTION_KEY="description";

    public Context context;

    public String title;

    public String description;

    public Button confirmButton;

    public OkCallback callback;

    /**
     * -1 keeps the layout's gravity; any other value is applied to the description in setupViews.
     */
    public int gravity=-1;


    public OkDialog(Context context, String title, String description) {
        super(context);
        this.context = context;
        this.title=title;
        this.description=description;
        setCancelable(false);

        show();
    }

    public static OkCallback getCallback(OkDialog okDialog){
        return okDialog.callback;
    }

    public final void setupListeners(){
        OkClickListener okClickListener=new OkClickListener();
        confirmButton.setOnClickListener(okClickListener);
    }

    /**
     * Only stores the value; it takes effect the next time setupViews runs, in onCreate or in
     * show(int).
     */
    public void setGravity(int gravity){
        this.gravity=gravity;
    }
    /**
     * Shows the dialog with the description at this gravity.
     */
    public void show(int gravity){
        // The views are refilled before show so the description has the new gravity when it
        // appears.
        this.gravity=gravity;
        setupViews();
        show();
    }
    public void setCallback(OkCallback callback){
        this.callback=callback;
    }
    public final void setupViews(){
        TextView textTitle=(TextView) findViewById(R.id.dialog_title_text);
        textTitle.setText(title);
        TextView textDescription=(TextView) findViewById(R.id.dialog_text_description);
        textDescription.setText(description);
        // Gravity is applied only when one has been set.
        if(gravity!=-1){
            textDescription.setGravity(gravity);
        }
        confirmButton=(Button)findViewById(R.id.dialog_button_one);
        confirmButton.setText(R.string.confirm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ok);
        setupViews();
        setupListeners();
    }
    public class OkClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            int i=view.getId();

            if(i==R.id.dialog_button_one){
                // The callback runs before dismiss, while the dialog is still showing.
                if(OkDialog.getCallback(OkDialog.this)!=null){
                    OkDialog.getCallback(OkDialog.this).onConfirm();
                }
                dismiss();
                getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }
    /**
     * Implemented by callers that need to act when the user confirms.
     */
    public interface OkCallback{
        void onConfirm();
    }
}
