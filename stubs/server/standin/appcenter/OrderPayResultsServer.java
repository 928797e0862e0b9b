package standin.appcenter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.Map;

import standin.Servers;

/**
 * Stand-in for the app center's order-result API (a billing service, not rebuilt) that
 * com.zentalin.cpserver.OrderPayResults asks over HTTPS: POST https://appcenter.example/OTTAppCenterZH/api/OrderPayResults.action
 * with {"orderId": "..."}. It answers {"orderId": ..., "paid": true|false} for an order it recorded, and an
 * empty reply for any other. Orders are recorded unpaid; only a test's own call to {@link #paid(String)} pays one.
 */
public final class OrderPayResultsServer {
	public static final int PORT = 443;
	public static final String PATH = "/OTTAppCenterZH/api/OrderPayResults.action";

	private static final Map<String, Boolean> ORDERS = new HashMap<>();

	private OrderPayResultsServer() {
	}

	public static void start() {
		Servers.handleHttps(PORT, PATH, OrderPayResultsServer::results);
	}

	public static synchronized void recorded(String orderId) {
		ORDERS.put(orderId, false);
	}

	public static synchronized void paid(String orderId) {
		ORDERS.put(orderId, true);
	}

	private static synchronized Boolean paidState(String orderId) {
		return ORDERS.get(orderId);
	}

	private static void results(HttpExchange exchange) throws IOException {
		String reply = "";
		try {
			String orderId = new JSONObject(Servers.body(exchange)).getString("orderId");
			Boolean paid = paidState(orderId);
			if (paid != null) {
				reply = new JSONObject().put("orderId", orderId).put("paid", paid.booleanValue()).toString();
			}
		} catch (JSONException e) {
			reply = "";
		}
		Servers.reply(exchange, reply);
	}
}
