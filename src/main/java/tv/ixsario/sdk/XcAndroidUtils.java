package tv.ixsario.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class XcAndroidUtils {

	/** Shows the activity's managed dialog {@code id}, made by its onCreateDialog. */
	@SuppressWarnings("deprecation")
	public static void showActivityDialog(Activity activity, int id) {
		activity.showDialog(id);
	}

	/** Dismisses the managed dialog {@code id}; one that was never shown, or a destroyed activity's, is ignored. */
	@SuppressWarnings("deprecation")
	public static void dismissActivityDialog(Activity activity, int id) {
		try {
			activity.dismissDialog(id);
		} catch (IllegalArgumentException notShown) {
			// nothing to dismiss
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
