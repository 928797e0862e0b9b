package com.zalrevia.ott;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a screen shows. */
public final class Screens {
	private Screens() {
	}

	/** The texts of the visible text views in v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	/** The visible views in v with the id, in layout order. */
	public static <T extends View> List<T> views(View v, int id) {
		List<T> out = new ArrayList<>();
		find(v, id, out);
		return out;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> void find(View v, int id, List<T> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id) {
			out.add((T) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
