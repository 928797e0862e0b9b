package com.zalrevia.ott.util.ali_shortcut;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrevia.ott.entity.PayforEntity;

/**
 * The local store of paid orders: an order is kept by its type and package id once paid.
 */
public class UtilAli {
	private static SharedPreferences orders;

	/** Opens the store; MyApp does it at start-up. */
	public static void init(Context context) {
		orders = context.getSharedPreferences("order", Context.MODE_PRIVATE);
	}

	/** Whether pe was paid on this device. */
	public static boolean verifyOrder(PayforEntity pe) {
		return orders.getBoolean(key(pe), false);
	}

	/** Records pe as paid. */
	public static void modifyOrderState(PayforEntity pe) {
		orders.edit().putBoolean(key(pe), true).commit();
	}

	private static String key(PayforEntity pe) {
		return pe.getType() + ":" + pe.getPackageId();
	}
}
