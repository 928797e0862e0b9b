package standin.qcoin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

import standin.Servers;

/**
 * Stand-in for the Q-coin pay server (a billing service, not rebuilt) that QcoinActivity pays through:
 * POST http://qcoin.example:18805/qcoinpay/pay with {"amount": "..."}. A pay answers a refusal ("8801" for an
 * amount that is not a positive whole number, "8805" for a Q-coin balance too low) unless a test's own
 * call to {@link #acceptNext(String)} makes the next one answer "0000" with that mer_trade_code.
 */
public final class QcoinPayServer {
	public static final int PORT = 18805;
	public static final String PATH = "/qcoinpay/";

	private static String nextTradeCode;

	private QcoinPayServer() {
	}

	public static void start() {
		Servers.handle(PORT, PATH, QcoinPayServer::pay);
	}

	public static synchronized void acceptNext(String merTradeCode) {
		nextTradeCode = merTradeCode;
	}

	private static synchronized String takeTradeCode() {
		String tradeCode = nextTradeCode;
		nextTradeCode = null;
		return tradeCode;
	}

	private static void pay(HttpExchange exchange) throws IOException {
		JSONObject reply = new JSONObject();
		try {
			String amount = new JSONObject(Servers.body(exchange)).optString("amount");
			String tradeCode;
			if (!amount.matches("[1-9][0-9]*")) {
				reply.put("result_code", "8801").put("result_msg", "amount " + amount + " is not valid");
			} else if ((tradeCode = takeTradeCode()) == null) {
				reply.put("result_code", "8805").put("result_msg", "Q-coin balance too low for " + amount);
			} else {
				reply.put("result_code", "0000").put("result_msg", "paid " + amount)
						.put("record", new JSONObject().put("mer_trade_code", tradeCode));
			}
		} catch (JSONException e) {
			Servers.reply(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
			return;
		}
		Servers.reply(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}
}
