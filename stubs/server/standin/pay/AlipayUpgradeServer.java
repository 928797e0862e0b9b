package standin.pay;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

import standin.Servers;

/**
 * Stand-in for the Alipay secure-pay plugin's upgrade check (https://msp.alipay.com/x.htm, on the shared
 * HTTPS port 443): a request naming an older version than the plugin it serves gets needUpdate "true"
 * and the plugin's download URL; any other gets "false". The plugin it serves is the placeholder
 * bundled with the SDK (src/main/assets), version 1.0.
 */
final class AlipayUpgradeServer {
	private static final String PLUGIN = "src/main/assets/alipay_plugin_20120428msp.apk";
	private static final int[] PLUGIN_VERSION = { 1, 0 };
	private static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*\"([\\d.]+)\"");

	private AlipayUpgradeServer() {
	}

	static void start() {
		Servers.handleHttps(443, "/x.htm", AlipayUpgradeServer::check);
		Servers.handleHttps(443, "/plugin/", exchange -> Servers.reply(exchange, 200,
				"application/vnd.android.package-archive", Files.readAllBytes(Paths.get(PLUGIN))));
	}

	private static void check(HttpExchange exchange) throws IOException {
		Matcher version = VERSION.matcher(Servers.body(exchange));
		if (!version.find()) {
			Servers.reply(exchange, 400, "text/plain", new byte[0]);
			return;
		}
		String[] parts = version.group(1).split("\\.");
		boolean older = false;
		for (int i = 0; i < PLUGIN_VERSION.length; i++) {
			int part = i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
			if (part != PLUGIN_VERSION[i]) {
				older = part < PLUGIN_VERSION[i];
				break;
			}
		}
		Servers.reply(exchange, older ? "{\"needUpdate\":\"true\",\"updateUrl\":\"https://msp.alipay.com/plugin/alipay_plugin.apk\"}"
				: "{\"needUpdate\":\"false\"}");
	}
}
