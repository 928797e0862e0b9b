package com.zalrevia.ott.util.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class UtilImage {

	/** Decodes the image file at path; null when there is none. */
	public static Bitmap getFileBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
