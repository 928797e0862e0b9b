/*
 * Shows, retitles and dismisses progress dialogs. setText and dismiss accept null, and dismiss
 * skips a dialog that is no longer showing.
 */
package com.ixsario.sdk.pay.qihoo.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;

public class ProgressUtil {

	/**
	 * The dialog is indeterminate and cancelable, and listener runs when the user backs out.
	 */
	public static ProgressDialog show(Context context, int titleRes, int messageRes, OnCancelListener listener) {
		return ProgressDialog.show(context, context.getString(titleRes), context.getString(messageRes), true, true,
				listener);
	}

	public static void setText(ProgressDialog dialog, String title, String message, OnCancelListener listener) {
		if (dialog != null) {
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setOnCancelListener(listener);
		}
	}

	public static void dismiss(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
