/*
 * Checks PayCallbackInfo.fromJson on code~message replies. Codes 200, 512 and 210 give 99, 98 and
 * 92, and 404 gives 95 and keeps its message. A reply with no tilde, an empty message or a
 * non-numeric code gives null.
 */
package com.ixsario.sdk.pay.aliscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PayCallbackInfoTest {

	@Test
	public void mapsEachServerCodeToItsResult() throws Exception {
		assertEquals(99, PayCallbackInfo.fromJson("200~paid").status);
		assertEquals(98, PayCallbackInfo.fromJson("512~failed").status);
		assertEquals(92, PayCallbackInfo.fromJson("210~pending").status);
		PayCallbackInfo other = PayCallbackInfo.fromJson("404~unknown");
		assertEquals(95, other.status);
		assertEquals("unknown", other.msg);
	}

	@Test
	public void refusesRepliesItCannotRead() throws Exception {
		assertNull(PayCallbackInfo.fromJson("200 paid"));
		assertNull(PayCallbackInfo.fromJson("200~"));
		assertNull(PayCallbackInfo.fromJson("abc~paid"));
	}
}
