/*
 * Loading dialog shown in an SDK layout and built through createDialog, which applies the theme,
 * content view and centred gravity. Its type decides which of two views is hidden when window
 * focus changes, and releasing back or B does not close it.
 */
package com.zentalin.sdk.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zentalin.sdk.LSResource;

public class CustomProgressDialog extends Dialog {
	private Context context = null;
	/**
	 * Shared by all instances and overwritten by every createDialog call, so it points at the most
	 * recently created dialog.
	 */
	private static CustomProgressDialog customProgressDialog = null;
	private int type = CUSTOM_PROGRESS_DIALOG_TYPE_WRONG;

	public static final int CUSTOM_PROGRESS_DIALOG_TYPE_WRONG = 0;
	public static final int CUSTOM_PROGRESS_DIALOG_TYPE_RIGHT = 1;

	public CustomProgressDialog(Context context, int type) {
		super(context);
		this.context = context;
		this.type = type;
	}

	public CustomProgressDialog(Context context, int theme, int type) {
		super(context, theme);
		this.context = context;
		this.type = type;
	}

	public static CustomProgressDialog createDialog(Context context, int type) {
		customProgressDialog = new CustomProgressDialog(context,
				LSResource.getStyle_ls_CustomProgressDialog(), type);
		customProgressDialog.setContentView(LSResource
				.getLayout_ls_customprogressdialog());
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// The check uses the shared static field, not this instance, so it passes once any dialog
		// has been built through createDialog.
		if (customProgressDialog == null) {
			return;
		}
		int id = 0;
		// Type WRONG hides the view with ID_right; type RIGHT hides the one with ID_quitgame.
		if (type == CUSTOM_PROGRESS_DIALOG_TYPE_WRONG) {
			id = LSResource.getID_right();
		} else if (type == CUSTOM_PROGRESS_DIALOG_TYPE_RIGHT) {
			id = LSResource.getID_quitgame();
		}

		findViewById(id).setVisibility(View.GONE);

	}

	public CustomProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	/**
	 * 
	 * [Summary] setMessage 提示内容
	 * 
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		// Looks up the message view in the content set by createDialog; if it is not found the
		// text is ignored and the dialog is still returned for chaining.
		TextView tvMsg = (TextView) findViewById(LSResource.getID_id_tv_loadingmsg());

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return this;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release is consumed; the press still reaches Dialog, whose default back
		// handling acts on release, so back does not cancel.
		if ((event.getKeyCode()==KeyEvent.KEYCODE_BACK || event.getKeyCode()==KeyEvent.KEYCODE_BUTTON_B)
				&& event.getAction()==KeyEvent.ACTION_UP) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
}
