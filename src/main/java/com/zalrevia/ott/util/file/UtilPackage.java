/*
 * Starts the system package installer by sending a view intent with the package-archive MIME type;
 * the new-task flag lets a context that is not an activity start it.
 */
package com.zalrevia.ott.util.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class UtilPackage {

	/** Hands the package file dirPath/fileName to the system installer. */
	public static void installApk(Context context, String fileName, String dirPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(dirPath, fileName)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
