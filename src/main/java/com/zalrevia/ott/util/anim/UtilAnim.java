package com.zalrevia.ott.util.anim;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Starts and stops the frame animation an ImageView shows; other images stay as they are.
 */
public class UtilAnim {

	public static void startAnim(ImageView iv) {
		Drawable d = iv.getDrawable();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).start();
		}
	}

	public static void stopAnim(ImageView iv) {
		Drawable d = iv.getDrawable();
		if (d instanceof AnimationDrawable) {
			AnimationDrawable anim = (AnimationDrawable) d;
			anim.stop();
			anim.selectDrawable(0);
		}
	}
}
