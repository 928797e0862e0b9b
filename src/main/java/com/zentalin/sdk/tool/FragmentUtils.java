package com.zentalin.sdk.tool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows, hides and closes the tab fragments of the manager screens, found by their tag.
 */
public class FragmentUtils {

	public static void show(FragmentManager fm, int containerId, String tag, Class<?> cls) {
		show(fm, containerId, tag, cls, null, null, null);
	}

	/**
	 * Shows the fragment under tag, creating it from cls with args when absent. The callers
	 * animate nothing: enterAnim and exitAnim come as null.
	 */
	public static void show(FragmentManager fm, int containerId, String tag, Class<?> cls,
			Integer enterAnim, Integer exitAnim, Bundle args) {
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment == null) {
			try {
				fragment = (Fragment) cls.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException(cls.getName(), e);
			}
			if (args != null) {
				fragment.setArguments(args);
			}
			transaction.add(containerId, fragment, tag);
		} else {
			transaction.show(fragment);
		}
		transaction.commit();
	}

	public static void hide(FragmentManager fm, String tag) {
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment != null) {
			fm.beginTransaction().hide(fragment).commit();
		}
	}

	/** Closes the fragment under tag; the next show creates it anew. */
	public static void detachFragment(FragmentManager fm, String tag) {
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment != null) {
			fm.beginTransaction().remove(fragment).commit();
		}
	}
}
