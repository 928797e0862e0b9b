/*
 * Keeps one access token per client id in the private preferences file "xcsdk_login". onCreate
 * returns the stored token at once unless the caller passed force, and otherwise shows the login
 * form. A click posts the password grant to oauth/token on a new thread. onLoginAnswer then runs
 * on the UI thread and either shows a toast and re-enables the button, or stores the token and
 * finishes through loggedIn.
 */
package tv.ixsario.sdk.security;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcServiceClient;

/**
 * Logs the user in to the payment server for the calling client and returns RESULT_OK with the
 * extra "access_token". Unless forced, a token this client got before is returned at once.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	private static final String EXTRA_CLIENT_ID = "client_id";
	private static final String EXTRA_CLIENT_SECRET = "client_secret";
	private static final String EXTRA_FORCE = "force";

	private SharedPreferences tokens;
	private String clientId;

	/**
	 * The extras set here are the ones that onCreate and onClick read back, so callers should
	 * start the screen through this method.
	 */
	public static void startMe(Activity caller, int requestCode, String clientId, String clientSecret, boolean force) {
		Intent intent = new Intent(caller, LoginActivity.class);
		intent.putExtra(EXTRA_CLIENT_ID, clientId);
		intent.putExtra(EXTRA_CLIENT_SECRET, clientSecret);
		intent.putExtra(EXTRA_FORCE, force);
		caller.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clientId = getIntent().getStringExtra(EXTRA_CLIENT_ID);
		tokens = getSharedPreferences("xcsdk_login", MODE_PRIVATE);
		// String.valueOf turns a null client id into the key "null", so all such calls share one
		// stored token.
		String savedToken = tokens.getString(String.valueOf(clientId), null);
		// With force set, the stored token is ignored and the form shown; a new login then
		// overwrites that token.
		if (savedToken != null && !getIntent().getBooleanExtra(EXTRA_FORCE, false)) {
			loggedIn(savedToken);
			// Returning here skips setContentView, so the screen closes without ever showing the
			// form.
			return;
		}
		setContentView(R.layout.xcsdk_login);
		findViewById(R.id.xcsdk_login_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		final String username = ((EditText) findViewById(R.id.xcsdk_login_username)).getText().toString().trim();
		// Unlike the username, the password is not trimmed, so its spaces are sent as typed.
		final String password = ((EditText) findViewById(R.id.xcsdk_login_password)).getText().toString();
		final String clientSecret = getIntent().getStringExtra(EXTRA_CLIENT_SECRET);
		// Stays disabled until onLoginAnswer enables it again, so one click sends one request.
		view.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject answer;
				try {
					answer = XcServiceClient.call("oauth/token", "grant_type", "password", "client_id", clientId,
							"client_secret", clientSecret, "username", username, "password", password);
				} catch (RuntimeException e) {
					answer = null;
				}
				final JSONObject result = answer;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onLoginAnswer(result);
					}
				});
			}
		}).start();
	}

	private void onLoginAnswer(JSONObject answer) {
		findViewById(R.id.xcsdk_login_btn).setEnabled(true);
		if (answer == null) {
			Toast.makeText(this, R.string.xcsdk_login_error, Toast.LENGTH_LONG).show();
		} else if (answer.optInt("status") != 200) {
			Toast.makeText(this, getString(R.string.xcsdk_login_fail, answer.optString("message")), Toast.LENGTH_LONG).show();
		} else {
			// optString gives "" when the field is missing, and that value is then stored and
			// returned as the token.
			String token = answer.optString(EXTRA_ACCESS_TOKEN);
			// commit writes synchronously, so the token is saved before the screen finishes.
			tokens.edit().putString(String.valueOf(clientId), token).commit();
			loggedIn(token);
		}
	}

	private void loggedIn(String token) {
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, token));
		finish();
	}
}
