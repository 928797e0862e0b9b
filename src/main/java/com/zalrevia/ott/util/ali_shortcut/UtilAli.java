package com.zalrevia.ott.util.ali_shortcut;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.entity.ResultEntity;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.value.UtilgetValue;
import com.zalrevia.ott.value.ValueStatic;

import org.json.JSONObject;

/**
 * The local store of paid orders (an order is kept by its type and package id once paid), the
 * server's check of an order and the parser of its order replies.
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

	/**
	 * Asks the server whether uid (null: this device's user) has already paid for pe; false when the
	 * server cannot say.
	 */
	public static boolean verifyOrderNet(PayforEntity pe, String uid) {
		String url = UtilgetValue.SERVER + "/verifyOrder.htm?uid=" + UtilNet.encode(uid == null ? ValueStatic.V_uid : uid)
				+ "&type=" + pe.getType() + "&id=" + UtilNet.encode(pe.getPackageId());
		try {
			return "1".equals(parseresultEntity(UtilNet.getResponseFromUrlByGET(url, "info-verifyOrder", 2, 1000)).getRes());
		} catch (Exception e) {
			return false;
		}
	}

	/** An order reply {"res":"…","reason":"…"} (reason optional); throws on a body that is not one. */
	public static ResultEntity parseresultEntity(String body) throws Exception {
		JSONObject js = new JSONObject(body);
		ResultEntity re = new ResultEntity();
		re.setRes(js.getString("res"));
		re.setReason(js.optString("reason", ""));
		return re;
	}

	private static String key(PayforEntity pe) {
		return pe.getType() + ":" + pe.getPackageId();
	}
}
