package tv.ixsario.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/** Client of the payment server: form posts answered with text or a JSON object carrying "status". */
public class XcServiceClient {
	/** The payment server; stubs/hosts points this name at the stand-in for runs on this machine. */
	public static final String BASE_URL = "http://xcpay.example:8093/xcapi/";

	/** Throws UnauthorizedException when the server refuses the token. */
	public static UserBasicInfo getUserBasicInfo(String accessToken) {
		JSONObject json = call("user", "access_token", accessToken);
		int status = json.optInt("status");
		if (status == 401) {
			throw new UnauthorizedException(json.optString("message"));
		}
		if (status != 200) {
			throw new IllegalStateException("user info refused: " + status + " " + json.optString("message"));
		}
		return new UserBasicInfo(json.optInt("id"), json.optString("username"),
				json.has("coins") ? Integer.valueOf(json.optInt("coins")) : null);
	}

	/** Posts the name/value pairs to {@code path} under BASE_URL and returns the answer's JSON object. */
	public static JSONObject call(String path, Object... namesAndValues) {
		String text = post(path, namesAndValues);
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw new IllegalStateException("unreadable answer from " + path + ": " + text, e);
		}
	}

	/** Posts the name/value pairs as a form and returns the body; a network failure throws NetworkException. */
	public static String post(String path, Object... namesAndValues) {
		StringBuilder form = new StringBuilder();
		try {
			for (int i = 0; i < namesAndValues.length; i += 2) {
				Object value = namesAndValues[i + 1];
				form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
						.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				XcUtils.copyStream(in, body);
				in.close();
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new NetworkException("cannot reach " + BASE_URL + path, e);
		}
	}
}
