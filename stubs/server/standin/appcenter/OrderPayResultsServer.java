package standin.appcenter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

import standin.Servers;
import standin.sdk.SdkServer;

/**
 * Stand-in for the app center's order-result API (a billing service, not rebuilt) that
 * com.zentalin.cpserver.OrderPayResults asks over HTTPS: POST https://appcenter.example/OTTAppCenterZH/api/OrderPayResults.action
 * with {"orderId": "..."}. It answers {"orderId": ..., "paid": true|false} for an order the platform
 * stand-in {@link SdkServer} created, paid as the platform recorded it, and an empty reply for any other.
 */
public final class OrderPayResultsServer {
	public static final int PORT = 443;
	public static final String PATH = "/OTTAppCenterZH/api/OrderPayResults.action";

	private OrderPayResultsServer() {
	}

	public static void start() {
		Servers.handleHttps(PORT, PATH, OrderPayResultsServer::results);
	}

	private static void results(HttpExchange exchange) throws IOException {
		String reply = "";
		try {
			String orderId = new JSONObject(Servers.body(exchange)).getString("orderId");
			if (SdkServer.created(orderId)) {
				reply = new JSONObject().put("orderId", orderId).put("paid", SdkServer.paid(orderId)).toString();
			}
		} catch (JSONException e) {
			reply = "";
		}
		Servers.reply(exchange, reply);
	}
}
