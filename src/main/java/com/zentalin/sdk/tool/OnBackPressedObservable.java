package com.zentalin.sdk.tool;

import java.util.Observable;

/**
 * Hands the Back key of MainTabActivity to the fragments that observe it.
 */
public class OnBackPressedObservable extends Observable {

	public void onBackPressed() {
		setChanged();
		notifyObservers();
	}
}
