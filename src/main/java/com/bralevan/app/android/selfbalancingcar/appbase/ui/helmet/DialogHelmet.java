/*
 * A dialog fragment showing a title, text, and confirm and cancel buttons; both buttons only call
 * the matching OnHelmetClickListener method with the dialog and the clicked view, and leave any
 * dismissal to it. Title, content and code travel in the arguments, while the listener is held in
 * a field. On every dismissal, whichever button was used, a HelmetCodeEvent carrying the code is
 * passed to v6.c_2.f().q.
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
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractDialogFragment;

/**
 * 安全帽提示弹窗
 */

public class DialogHelmet extends AbstractDialogFragment {
	/**弹窗title*/
	public static final String KEY_TITLE = "dialog_title";  			//String
	/**弹窗内容字符串*/
	public static final String KEY_CONTENT= "dialog_content";			//String
	/**弹窗关闭标识*/
	public static final String KEY_CODE = "dialog_code";				//int
	/**监听事件*/
	public OnHelmetClickListener listener;
	public static final String TAG = "DialogHelmet";
	public String title = "";
	public String content = "";
	/**
	 * Stays 0 until onCreateDialog reads the arguments; newInstance stores Integer.MIN_VALUE
	 * instead.
	 */
	public int code = 0;

	/**
	 *
	 * @param title 标题
	 * @param content 内容
	 * @param code	标识
	 * @param listener 监听器
	 */
	public static DialogHelmet newInstanceWithCode(String title, String content, int code, OnHelmetClickListener listener){
		DialogHelmet fragment = new DialogHelmet();
		// The listener is not in the bundle, so an instance the framework recreates has a null
		// listener, and the null checks make the buttons do nothing.
		fragment.setOnDialogHelmetClickListener(listener);
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE,title);
		bundle.putString(KEY_CONTENT,content);
		bundle.putInt(KEY_CODE,code);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static DialogHelmet newInstance(String title, String content, OnHelmetClickListener listener) {
		DialogHelmet fragment = new DialogHelmet();
		fragment.setOnDialogHelmetClickListener(listener);
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_CONTENT, content);
		bundle.putInt(KEY_CODE,Integer.MIN_VALUE);
		fragment.setArguments(bundle);
		return fragment;
	}
	private void setOnDialogHelmetClickListener(OnHelmetClickListener mListener) {
		this.listener = mListener;
	}

	@Override
	public String getDialogTag() {
		return TAG;
	}

	/**
	 * @param savedInstanceState
	 * @return 按钮点击引用传出
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Argument values replace the field defaults; a missing KEY_CODE reads as 0.
		if (getArguments()!=null){
			title = getArguments().getString(KEY_TITLE);
			content = getArguments().getString(KEY_CONTENT);
			code = getArguments().getInt(KEY_CODE);
		}
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_helmet_msg,null);
		dialog.setContentView(view);

		TextView titleTxt = (TextView) view.findViewById(R.id.dialog_title_text);
		titleTxt.setText(title);
		TextView contentTxt = (TextView)view.findViewById(R.id.content);
		contentTxt.setText(content);
		Button buttonOne = (Button)view.findViewById(R.id.dialog_button_one);
		buttonOne.setText(R.string.confirm);
		buttonOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener(DialogHelmet.this) != null){
					getListener(DialogHelmet.this).onConfirm(dialog,v);
				}
			}
		});
		Button buttonTwo = (Button)view.findViewById(R.id.dialog_button_two);
		buttonTwo.setText(R.string.cancel);
		buttonTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener(DialogHelmet.this)!=null){
					getListener(DialogHelmet.this).onCancel(dialog,v);
				}
			}
		});
		// A transparent window background lets the inflated layout's own background show.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}
	public void onDismiss(DialogInterface dialog){
		super.onDismiss(dialog);
		// Runs on every dismissal and carries the code read from the arguments.
		v6.c_2.f().q(new HelmetCodeEvent(code));
	}
	public static OnHelmetClickListener getListener(DialogHelmet dialogHelmet){
		return dialogHelmet.listener;
	}
	/**
	 * 弹窗关闭时发送的事件，带有弹窗标识
	 */
	public static final class HelmetCodeEvent{
		/**
		 * Copied from the dialog's code when it is dismissed.
		 */
		public final int code;

		public HelmetCodeEvent(int code){
			this.code = code;
		}

		public int getCode(){
			return code;
		}
	}

	/**
	 * Both callbacks receive the dialog, so the implementer can dismiss it.
	 */
	public interface OnHelmetClickListener {
		void onConfirm(Dialog dialog, View v);
		void onCancel(Dialog dialog, View v);
	}
}
