/*
 * Formats a price given as an integer count of hundredths into display text. For example, "1999"
 * becomes "19.99" and "1000" becomes "10", because the shared pattern drops trailing zeros.
 */
package com.zalrevia.ott.util.self;

import java.text.DecimalFormat;

public class UtilPrice {
	public static String parsePrice(String s) {
		return dispatch(s, 1);
	}
	public static String parseDiscount(String s) {
		return dispatch(s, 2);
	}

	private static String dispatch(String s, int type) {
		String label = null;
		String yuan = parse(s);
		String amount = null;
		// A zero price is shown as "免费" instead of an amount.
		if(yuan==null){
			amount = "免费";
		}else{
			amount = new StringBuilder(yuan).append("元/年").toString();
		}
		
		switch (type) {
		case 1:
			label = "原:"+amount;
			break;
		case 2:
			label = "现:" + amount;
			break;
		}
		return label;
	}

	private static String parse(String s) {
		double p = Integer.valueOf(s)/100.0;
		String yuan = null;

		if (p == 0) {
			yuan = null;
		} else {
			if (df == null) {
				df = new DecimalFormat("0.##");
			}
			yuan = df.format(p);
		}
		return yuan;
	}
	private static DecimalFormat df = null;
	
	
	public static String parseAliPayforPrice(String s){
		double p = Integer.valueOf(s)/100.0;
		String s1 = null;

		// Here zero throws instead, so no zero amount is returned for payment.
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
