package com.zentalin.sdk.tool;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's transport: POSTs a JSON body to the platform server, with the box's mac in a header,
 * and reads the reply envelope into a Response. A failed call gives a Response whose returnCode
 * is not "0" and whose json is empty; never null.
 */
public class HttpConnection {

	private static HttpConnection instance;

	public static synchronized HttpConnection getInstance() {
		if (instance == null) {
			instance = new HttpConnection();
		}
		return instance;
	}

	public Response httpResponse(String url, Context context, String requestJson) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("mac", Tools.isEmpty(Constant.Mac) ? "macnull" : Constant.Mac);
			OutputStream out = connection.getOutputStream();
			out.write(requestJson.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new Response(String.valueOf(connection.getResponseCode()),
						"服务器异常", "");
			}
			Response response = new Gson().fromJson(Tools.getContent(connection.getInputStream()), Response.class);
			return response != null ? response : new Response("-1", "服务器无应答", "");
		} catch (IOException e) {
			return new Response("-1", "网络连接失败", "");
		} catch (RuntimeException e) {
			return new Response("-1", "服务器应答有误", "");
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
