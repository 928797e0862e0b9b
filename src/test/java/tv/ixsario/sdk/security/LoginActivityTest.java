/*
 * Robolectric test of LoginActivity, started with request code 7 from PayFlow's caller activity.
 * logIn fills both fields and presses the button; it is public static so other tests can reuse it.
 * A wrong password shows a refusal toast and keeps the screen open. The right one finishes with
 * RESULT_OK and an access_token that XcServiceClient resolves to the same user.
 */
package tv.ixsario.sdk.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ixsario.sdk.pay.PayFlow;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcServiceClient;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** Types the user's name and password on the login screen and presses the button. */
	public static void logIn(Activity login, String username, String password) {
		((EditText) login.findViewById(R.id.xcsdk_login_username)).setText(username);
		((EditText) login.findViewById(R.id.xcsdk_login_password)).setText(password);
		login.findViewById(R.id.xcsdk_login_btn).performClick();
	}

	@Test
	public void refusesAWrongPasswordAndReturnsTheTokenOfTheRightOne() throws Exception {
		PayFlow flow = new PayFlow();
		LoginActivity.startMe(flow.caller, 7, "tvgame", "tvgame-secret", true);
		Activity login = PayFlow.next(flow.caller, 7);
		logIn(login, "alice", "guess");
		// Waits until the login button is enabled before reading the toast.
		PayFlow.waitUntil(() -> login.findViewById(R.id.xcsdk_login_btn).isEnabled());
		assertEquals("Login refused: wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		logIn(login, "alice", "alice-pw");
		assertEquals(Activity.RESULT_OK, PayFlow.resultOf(login));
		String token = shadowOf(login).getResultIntent().getStringExtra("access_token");
		// The token is checked by asking the service whose user it belongs to.
		assertEquals("alice", XcServiceClient.getUserBasicInfo(token).getUsername());
	}
}
