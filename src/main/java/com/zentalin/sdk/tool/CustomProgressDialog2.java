/*
 * Loading dialog like CustomProgressDialog but with its own layout and no type: createDialog
 * themes it, sets the content and centres it, setMessage fills the loading text, and releasing
 * back or B is swallowed.
 */
package com.zentalin.sdk.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zentalin.sdk.LSResource;

public class CustomProgressDialog2 extends Dialog {
	private Context context = null;
	/**
	 * Overwritten by each createDialog call, so it holds the latest dialog created that way.
	 */
	private static CustomProgressDialog2 customProgressDialog2 = null;

	public CustomProgressDialog2(Context context) {
		super(context);
		this.context = context;
	}

	public CustomProgressDialog2(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static CustomProgressDialog2 createDialog(Context context) {
		customProgressDialog2 = new CustomProgressDialog2(context,
				LSResource.getStyle_ls_CustomProgressDialog());
		customProgressDialog2.setContentView(LSResource
				.getLayout_ls_customprogressdialog2());
		customProgressDialog2.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog2;
	}

	public CustomProgressDialog2 setTitile(String strTitle) {
		return customProgressDialog2;
	}

	/**
	 * 
	 * [Summary] setMessage 提示内容
	 * 
	 */
	public CustomProgressDialog2 setMessage(String strMessage) {
		// Finds nothing unless the content view was set, as createDialog does; in that case the
		// message is skipped silently.
		TextView tvMsg = (TextView) findViewById(LSResource.getID_id_tv_loadingmsg());

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return this;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Swallowing only ACTION_UP keeps the default back handling, which acts on the release,
		// from cancelling the dialog.
		if ((event.getKeyCode()==KeyEvent.KEYCODE_BACK || event.getKeyCode()==KeyEvent.KEYCODE_BUTTON_B)
				&& event.getAction()==KeyEvent.ACTION_UP) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
