/*
 * Keeps one JDK server per loopback port, made on that port's first registration and never closed;
 * whether the port speaks HTTPS is fixed by that first registration, and later calls only swap a
 * path's handler.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
		handle(port, path, handler, false);
	}

	/**
	 * As {@link #handle(int, String, HttpHandler)}, over HTTPS: the port's server shows the self-signed key of
	 * stubs/tls/standin-key.p12, which the test JVM trusts through stubs/tls/truststore.p12 (surefire's argLine).
	 */
	public static synchronized void handleHttps(int port, String path, HttpHandler handler) {
		handle(port, path, handler, true);
	}

	private static void handle(int port, String path, HttpHandler handler, boolean https) {
		HttpServer server = SERVERS.get(port);
		if (server == null) {
			try {
				InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
				if (https) {
					HttpsServer httpsServer = HttpsServer.create(address, 0);
					httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
					server = httpsServer;
				} else {
					server = HttpServer.create(address, 0);
				}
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
			// Removing the old context lets a test register a path again with a new handler;
			// removeContext throws IllegalArgumentException when the path has no context yet.
			server.removeContext(path);
		} catch (IllegalArgumentException notThereYet) {
			// first registration of this path
		}
		server.createContext(path, handler);
	}

	private static SSLContext tls() {
		char[] password = "standin".toCharArray();
		try (InputStream in = new FileInputStream("stubs/tls/standin-key.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			return tls;
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("stubs/tls/standin-key.p12", e);
		}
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
