package com.zalrevia.ott.util.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevia.ott.R;
import com.zalrevia.ott.util.file.UtilMac;

/**
 * Short pop-up messages. They are toasts with the app's own look, so an application context is
 * enough.
 */
public class UtilPopWin {

	/** Shows text with its top left corner at the fractions xFrac, yFrac of the screen. */
	public static void showAt(Context context, String text, float xFrac, float yFrac) {
		UtilMac.ScreenInfo screen = UtilMac.getScreenInfo(context);
		show(context, text, Gravity.TOP | Gravity.LEFT, (int) (screen.getScreenWidth() * xFrac),
				(int) (screen.getScreenHeight() * yFrac));
	}

	/** Shows text in the middle of the screen. */
	public static void showCentered(Context context, String text) {
		show(context, text, Gravity.CENTER, 0, 0);
	}

	private static void show(Context context, String text, int gravity, int x, int y) {
		View v = View.inflate(context, R.layout.toast_common, null);
		((TextView) v.findViewById(R.id.tv1)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(v);
		toast.setGravity(gravity, x, y);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
