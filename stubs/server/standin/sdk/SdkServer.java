// Stand-in for the game platform server that com.zentalin.sdk calls (see the class comment).
package standin.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import standin.Servers;

/**
 * Stands in for the game platform's server (ott.example and appcenter.example, under
 * /OTTAppCenterZH) that the game SDK com.zentalin.sdk calls: it certifies the apps and boxes of
 * apps.properties, keeps registered users (MD5 passwords), one guest per box (its mac header),
 * the accounts it made for boxes, and the events of the uploaded stats logs. Each api reply is
 * the envelope {"returnCode","returnMsg","json"} with the payload as a JSON string.
 */
public final class SdkServer {

	private static final String ROOT = "/OTTAppCenterZH";

	private static final File DATA = new File("stubs/server/standin/sdk");

	/** The stats log's cipher, shared with the SDK's SecrityTools. */
	private static final byte[] LOG_KEY = "LSsdkStatRunData".getBytes(StandardCharsets.US_ASCII);

	private static final byte[] LOG_IV = "0102030405060708".getBytes(StandardCharsets.US_ASCII);

	private static final Properties CERTIFIED = new Properties();

	private static final Map<String, String[]> USERS = new HashMap<>(); // loginName -> {md5, userId}

	private static final Map<String, String> GUESTS = new HashMap<>(); // mac -> userId

	private static final List<Map<String, String>> EVENTS = new ArrayList<>();

	private static int lastUserId = 10000;

	private SdkServer() {
	}

	/** Starts answering on port 80 (once per JVM; later calls keep the state). */
	public static synchronized void start() {
		if (!CERTIFIED.isEmpty()) {
			return;
		}
		Properties certified = new Properties();
		try (InputStream in = new FileInputStream(new File(DATA, "apps.properties"))) {
			certified.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Servers.handle(80, ROOT, SdkServer::answer);
		CERTIFIED.putAll(certified);
	}

	/** The events of the stats logs received so far, each with gameId, userId, actionTag, actionTime. */
	public static synchronized List<Map<String, String>> events() {
		return new ArrayList<>(EVENTS);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(ROOT.length());
		String body = Servers.body(exchange);
		if (path.equals("/regis/getRegistrat.action")) {
			Servers.reply(exchange, 200, "text/html; charset=utf-8",
					Files.readAllBytes(new File(DATA, "agreement.html").toPath()));
			return;
		}
		if (path.equals("/api/detectReport.action")) {
			boolean stored = storeLog(exchange.getRequestHeaders().getFirst("Content-Type"), body);
			Servers.reply(exchange, Base64.getEncoder().encodeToString(
					payload("flag", stored ? "success" : "fail").getBytes(StandardCharsets.UTF_8)));
			return;
		}
		JsonObject request = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		String mac = exchange.getRequestHeaders().getFirst("mac");
		String[] reply;
		synchronized (SdkServer.class) {
			reply = api(path, request, mac);
		}
		if (reply == null) {
			Servers.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> envelope = new LinkedHashMap<>();
		envelope.put("returnCode", reply[0]);
		envelope.put("returnMsg", reply[1]);
		envelope.put("json", reply[2]);
		Servers.reply(exchange, 200, "application/json; charset=utf-8",
				new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8));
	}

	/** {returnCode, returnMsg, payload} for an api path, or null when there is no such path. */
	private static String[] api(String path, JsonObject request, String mac) {
		switch (path) {
		case "/api/getAppCertification.action":
			String key = CERTIFIED.getProperty("app." + text(request, "appId"));
			return ok(payload("flag", key != null && key.equals(text(request, "appKey")) ? "success" : "fail"));
		case "/api/mach/getBoxCertification.action":
			return ok(payload("flag", CERTIFIED.containsKey("box." + text(request, "mac")) ? "success" : "fail"));
		case "/api/registerUser.action":
			String name = text(request, "loginName");
			if (name.isEmpty() || USERS.containsKey(name)) {
				return new String[] { "1", name.isEmpty() ? "账号不能为空" : "该账号已被注册", payload("flag", "fail") };
			}
			USERS.put(name, new String[] { text(request, "pwd"), String.valueOf(++lastUserId) });
			return ok(payload("flag", "success", "userId", String.valueOf(lastUserId)));
		case "/api/login.action":
			String[] user = USERS.get(text(request, "loginName"));
			if (user == null || !user[0].equals(text(request, "pwd"))) {
				return new String[] { "1", "账号或密码错误", payload("flag", "fail") };
			}
			return ok(payload("flag", "success", "userId", user[1]));
		case "/api/mach/findInformation.action":
			if (mac == null || mac.isEmpty()) {
				return ok(payload("flag", "fail"));
			}
			if (!GUESTS.containsKey(mac)) {
				GUESTS.put(mac, String.valueOf(++lastUserId));
			}
			return ok(payload("flag", "success", "userId", GUESTS.get(mac), "loginName", "游客" + GUESTS.get(mac)));
		case "/api/quickUser.action":
			String machine = text(request, "machineCode");
			if (machine.isEmpty()) {
				return new String[] { "1", "无机器码", "" };
			}
			String boxName = "box" + machine;
			String password = "pw" + Integer.toHexString(machine.hashCode());
			if (!USERS.containsKey(boxName)) {
				USERS.put(boxName, new String[] { md5(password), String.valueOf(++lastUserId) });
			}
			return ok(payload("loginName", boxName, "pwd", password));
		case "/api/getAppAuth.action":
			boolean known = GUESTS.containsValue(text(request, "userId"));
			for (String[] each : USERS.values()) {
				known |= each[1].equals(text(request, "userId"));
			}
			boolean game = CERTIFIED.containsKey("app." + text(request, "gameId"));
			return ok(payload("flag", known && game ? "success" : "fail"));
		default:
			return null;
		}
	}

	/** Reads the log part of a multipart upload and keeps its events; false when it holds none. */
	private static boolean storeLog(String contentType, String body) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return false;
		}
		String boundary = "--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
		List<Map<String, String>> found = new ArrayList<>();
		for (String part : body.split(boundary)) {
			int start = part.indexOf("\r\n\r\n");
			if (start < 0 || !part.contains("filename=")) {
				continue;
			}
			for (String line : part.substring(start + 4).split("\r\n")) {
				Map<String, String> event = event(line);
				if (event != null) {
					found.add(event);
				}
			}
		}
		synchronized (SdkServer.class) {
			EVENTS.addAll(found);
		}
		return !found.isEmpty();
	}

	/** One log line: "key":value pairs joined by commas, each value (and maybe each key) encrypted. */
	private static Map<String, String> event(String line) {
		Map<String, String> event = new HashMap<>();
		for (String pair : line.split(",")) {
			int colon = pair.indexOf(':');
			if (colon < 0) {
				return null;
			}
			String name = pair.substring(0, colon);
			name = name.startsWith("\"") ? name : decrypt(name);
			String value = decrypt(pair.substring(colon + 1));
			if (name == null || value == null) {
				return null;
			}
			event.put(name.replace("\"", ""), value);
		}
		return event.containsKey("actionTag") ? event : null;
	}

	private static String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(LOG_KEY, "AES"), new IvParameterSpec(LOG_IV));
			return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static String[] ok(String payload) {
		return new String[] { "0", "", payload };
	}

	private static String payload(String... keysAndValues) {
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new Gson().toJson(map);
	}

	private static String text(JsonObject request, String key) {
		return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : "";
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
