package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in servers for the hosts that stubs/hosts maps to 127.0.0.1: one JDK HTTP server per port,
 * shared by every area's handlers, which register the paths they answer.
 */
public final class Servers {
	private static final Map<Integer, HttpServer> SERVERS = new HashMap<>();

	private Servers() {
	}

	/** Answers {@code path} (and everything below it) on 127.0.0.1:{@code port} with {@code handler}. */
	public static synchronized void handle(int port, String path, HttpHandler handler) {
		HttpServer server = SERVERS.get(port);
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			} catch (IOException e) {
				throw new IllegalStateException("port " + port + " is taken", e);
			}
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in:" + port);
				t.setDaemon(true);
				return t;
			}));
			server.start();
			SERVERS.put(port, server);
		}
		try {
			server.removeContext(path);
		} catch (IllegalArgumentException notThereYet) {
			// first registration of this path
		}
		server.createContext(path, handler);
	}

	public static String body(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	public static void reply(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	public static void reply(HttpExchange exchange, String text) throws IOException {
		reply(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
