package com.zalrevia.ott.util.self;

import java.text.DecimalFormat;

public class UtilPrice {
	public static String parsePrice(String s) {
		return dispatch(s, 1);
	}
	public static String parseDiscount(String s) {
		return dispatch(s, 2);
	}

	/**
	 * Values are in cents. For example, "1990" gives "19.9" plus the per-year suffix, while "0"
	 * gives the free label. A type other than 1 or 2 returns null.
	 */
	private static String dispatch(String s, int type) {
		String r = null;
		String s1 = parse(s);
		String s2 = null;
		if(s1==null){
			s2 = "免费";
		}else{
			s2 = new StringBuilder(s1).append("元/年").toString();
		}
		
		switch (type) {
		case 1:
			r = "原:"+s2;
			break;
		case 2:
			r = "现:" + s2;
			break;
		}
		return r;
	}

	private static String parse(String s) {
		// Integer.valueOf throws NumberFormatException for null, blank or non-integer input such
		// as "19.9".
		double p = Integer.valueOf(s)/100.0;
		String s1 = null;

		if (p == 0) {
			s1 = null;
		} else {
			if (df == null) {
				df = new DecimalFormat("0.##");
			}
			s1 = df.format(p);
		}
		return s1;
	}
	private static DecimalFormat df = null;
	
	
	/**
	 * Same cents conversion: "1" gives "0.01". A zero price throws, so no payment is started for
	 * it.
	 */
	public static String parseAliPayforPrice(String s){
		double p = Integer.valueOf(s)/100.0;
		String s1 = null;

		if (p == 0) {
			throw new RuntimeException("价格为空，不能进行支付");
		} else {
			if (df == null) {
				df = new DecimalFormat("0.##");
			}
			s1 = df.format(p);
		}
		return s1;
	}
	
	
}
