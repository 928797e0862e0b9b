/*
 * Checks the Response envelope. A refused login still arrives with returnCode, returnMsg and a
 * json body whose flag is fail. A missing endpoint or an unreachable host yields an empty json
 * string, not null, and no success code of "0".
 */
package com.zentalin.sdk.tool;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.zentalin.sdk.SdkTestSupport;
import com.zentalin.sdk.controller.MethodManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {

	@Test
	public void repliesComeInTheEnvelopeAndFailuresAreNeverNull() throws Exception {
		SdkTestSupport.fresh();
		// Serialising the result with Gson exposes the envelope's fields by name, so the test can
		// read them as JSON without getters.
		JSONObject refused = new JSONObject(new Gson().toJson(MethodManager.getInstance()
				.LOGIN("nosuchuser", Tools.getMD5("x"), RuntimeEnvironment.getApplication())));
		assertEquals("1 账号或密码错误", refused.getString("returnCode") + " " + refused.getString("returnMsg"));
		assertEquals("fail", new JSONObject(refused.getString("json")).getString("flag"));

		Response missing = HttpConnection.getInstance().httpResponse(
				"http://ott.example/OTTAppCenterZH/api/none.action", null, "{}");
		Response unreachable = HttpConnection.getInstance().httpResponse("http://127.0.0.1:9/", null, "{}");
		// Concatenation checks both replies at once: a null json on either side would print as
		// "null" and fail the comparison.
		assertEquals("", missing.getJson() + unreachable.getJson());
		assertEquals(false, new Gson().toJson(unreachable).contains("\"returnCode\":\"0\""));
	}
}
