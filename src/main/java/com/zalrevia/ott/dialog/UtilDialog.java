/*
 * Static factories that inflate a layout into a Dialog with the dialog style and wire its buttons.
 * Most of them take a caller's click listener, and they use view tags to hand that listener what
 * it needs. Sometimes the tag is the Dialog itself, so the listener can dismiss it; sometimes it
 * is the input field, so the listener can read it. The caller must show each returned Dialog.
 */
package com.zalrevia.ott.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevia.ott.R;
import com.zalrevia.ott.base.BaseActivity;

public class UtilDialog {
	/**
	 * The back button carries its own Dialog as a tag, so the inner listener can dismiss it
	 * without a captured variable. Because the dialog is not cancelable, that button is the only
	 * way out.
	 */
	public static Dialog createOrderResult(Activity activity,String text)
	{
		View v = View.inflate(activity, R.layout.dialog_order_result, null);
		TextView tv_orderResult = (TextView) v.findViewById(R.id.tv_dialog_order_result);
		tv_orderResult.setText(text);
		ImageView bt = (ImageView) v.findViewById(R.id.bt_back_order_result_dialog);

		Dialog orderResult = new Dialog(activity, R.style.dialog);
		bt.setTag(orderResult);
		orderResult.setCancelable(false);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Dialog)v.getTag()).dismiss();
			}
		});
		orderResult.setContentView(v);
		return orderResult;
	}
	
	/**
	 * Both buttons share one listener, which must tell them apart by view id. Neither button
	 * dismisses the dialog by itself.
	 */
	public static Dialog createVideo(BaseActivity activity, OnClickListener listener) 
	{
		View v = View.inflate(activity, R.layout.dialog_exit_video, null);
		ImageView yes = (ImageView) v.findViewById(R.id.bt_yes_dialog);
		ImageView no = (ImageView) v.findViewById(R.id.bt_no_dialog);
		yes.setOnClickListener(listener);
		no.setOnClickListener(listener);
		Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(v);
		return dialog;
	}

	public static Dialog createBindPhone(BaseActivity activity, OnClickListener listener) 
	{
		View v = View.inflate(activity, R.layout.dialog_bind_phone, null);
		ImageView yes = (ImageView) v.findViewById(R.id.bt_yes_bind_phone_dialog);
		ImageView no = (ImageView) v.findViewById(R.id.bt_no_bind_phone_dialog);
	
		// The yes button's tag holds the phone input view, so the listener can read the typed
		// number from the clicked view.
		yes.setTag(v.findViewById(R.id.et_dialog_bind_phone));
		yes.setOnClickListener(listener);
		no.setOnClickListener(listener);
		Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(v);
		return dialog;
	}
	
	
	/**
	 * The dialog is not cancelable, so the exit button is the only way to leave it.
	 */
	public static Dialog createDisconnect(BaseActivity activity, OnClickListener listener) 
	{
		View v = View.inflate(activity, R.layout.dialog_disconnect, null);
		ImageView yes = (ImageView) v.findViewById(R.id.bt_exit_disconnect_dialog);
		yes.setOnClickListener(listener);
		Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		return dialog;
	}
	
	
	/**
	 * This reuses the exit-video layout and swaps in its own background, button images and tip
	 * text. Both buttons carry the Dialog as a tag, so the shared listener can dismiss it from the
	 * clicked view.
	 */
	public static Dialog createNotiDownload(BaseActivity activity, OnClickListener listener, String tips) 
	{
		View v = View.inflate(activity, R.layout.dialog_exit_video, null);
		ImageView bg = (ImageView) v.findViewById(R.id.bg_dialog_video);
		bg.setImageResource(R.drawable.bg_dialog_order);
		TextView tv = (TextView) v.findViewById(R.id.tv_dialog_dialog_video);
		tv.setText(tips);
		ImageView yes = (ImageView) v.findViewById(R.id.bt_yes_dialog);
		yes.setImageResource(R.drawable.selector_btn_yes_noti_download_dialog);
		
		ImageView no = (ImageView) v.findViewById(R.id.bt_no_dialog);
		no.setImageResource(R.drawable.selector_btn_no_noti_download_dialog);
		
		yes.setOnClickListener(listener);
		no.setOnClickListener(listener);
		Dialog dialog = new Dialog(activity, R.style.dialog);
		yes.setTag(dialog);
		no.setTag(dialog);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		return dialog;
	}
}
