/*
 * Checks that UtilPrice turns cent amounts into display texts, with 0 shown as free, and that the
 * payment amount for 1 cent is 0.01 while 0 is refused.
 */
package com.zalrevia.ott.util.self;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilPriceTest {

	@Test
	public void turnsCentsIntoPriceTexts() {
		assertEquals("原:19.9元/年", UtilPrice.parsePrice("1990"));
		assertEquals("现:0.05元/年", UtilPrice.parseDiscount("5"));
	}

	@Test
	public void zeroIsFree() {
		assertEquals("原:免费", UtilPrice.parsePrice("0"));
	}

	@Test
	public void aliPayPriceRefusesZero() {
		assertEquals("0.01", UtilPrice.parseAliPayforPrice("1"));
		try {
			UtilPrice.parseAliPayforPrice("0");
			// AssertionError is not a RuntimeException, so a missing refusal fails the test.
			throw new AssertionError("a zero price must not be paid");
		} catch (RuntimeException expected) {
			assertEquals("价格为空，不能进行支付", expected.getMessage());
		}
	}
}
