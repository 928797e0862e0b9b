// Stand-in for the game platform server that com.zentalin.sdk calls (see the class comment).
package standin.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import standin.Servers;

/**
 * Stands in for the game platform's server (ott.example and appcenter.example, under
 * /OTTAppCenterZH; the paths that carry a password, a user token or the app key over HTTPS
 * only) that the game SDK com.zentalin.sdk calls: it certifies the apps and boxes of
 * apps.properties, keeps registered users (MD5 passwords), one guest per box (its mac header),
 * the accounts it made for boxes, and the events of the uploaded stats logs. For the user centre
 * and payment it keeps each user's details and balance, the orders it created, and the comments
 * and tag votes of the games that games.json lists (with their strategies, the recommended games
 * and the products' prices); it serves the placeholder images of img/. Each api reply is the
 * envelope {"returnCode","returnMsg","json"} with the payload as a JSON string.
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

	private static final Map<String, JsonObject> DETAILS = new HashMap<>(); // userId -> nickName, email, sex, birthday

	private static final Map<String, Long> BALANCES = new HashMap<>(); // userId -> fen

	private static final Map<String, Order> ORDERS = new HashMap<>();

	private static final Map<String, List<String[]>> COMMENTS = new HashMap<>(); // gameId -> {userName, date, text}, newest first

	private static final Map<String, Set<String>> VOTES = new HashMap<>(); // gameId/tagid -> userIds

	private static final Set<String> FAILING = new HashSet<>();

	private static final Set<String> REFUSED = new HashSet<>(); // appIds whose next certification fails

	/** The api paths that carry a password, a user token or the app key: answered over HTTPS (port 443) only. */
	private static final Set<String> SECURE = new HashSet<>(Arrays.asList("/api/getAppCertification.action",
			"/api/login.action", "/api/modifyUser.action", "/api/registerUser.action", "/api/quickUser.action",
			"/api/signOn.action"));

	private static final String IMAGES = "http://ott.example" + ROOT + "/img/";

	private static JsonObject catalogue;

	private static int lastUserId = 10000;

	private static int lastOrderId = 20140000;

	private SdkServer() {
	}

	/** Starts answering on port 80, and on 443 over HTTPS (once per JVM; later calls keep the state). */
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
		try {
			catalogue = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, "games.json").toPath()),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Servers.handle(80, ROOT, SdkServer::answer);
		for (String path : SECURE) {
			Servers.handleHttps(443, ROOT + path, SdkServer::answer);
		}
		CERTIFIED.putAll(certified);
	}

	/** The platform's own top-up (outside the SDK): adds yuan to an account's or a box guest's (游客userId) balance. */
	public static synchronized void topUp(String loginName, String yuan) {
		String userId = USERS.containsKey(loginName) ? USERS.get(loginName)[1] : loginName.substring("游客".length());
		BALANCES.put(userId, balance(userId) + fen(yuan));
	}

	/** Whether the platform created the order orderId (the app center's order-result stand-in asks). */
	public static synchronized boolean created(String orderId) {
		return ORDERS.containsKey(orderId);
	}

	/** Whether the platform's order orderId is paid (the OTT stand-in asks before it grants an order). */
	public static synchronized boolean paid(String orderId) {
		return ORDERS.containsKey(orderId) && ORDERS.get(orderId).paid;
	}

	/** A refusal for tests: the next certification of the app appId fails, whatever its key. */
	public static synchronized void refuseNext(String appId) {
		REFUSED.add(appId);
	}

	/** An outage for tests: the next call of this api path (e.g. "/api/game/findGamesRecom.action") gets a 503. */
	public static synchronized void failNext(String path) {
		FAILING.add(path);
	}

	/** The events of the stats logs received so far, each with gameId, userId, actionTag, actionTime. */
	public static synchronized List<Map<String, String>> events() {
		return new ArrayList<>(EVENTS);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(ROOT.length());
		String body = Servers.body(exchange);
		boolean failing;
		synchronized (SdkServer.class) {
			failing = FAILING.remove(path);
		}
		File image = new File(DATA, "img/" + new File(path).getName());
		if (failing || path.startsWith("/img/") && !image.isFile()
				|| SECURE.contains(path) && !(exchange instanceof HttpsExchange)) {
			Servers.reply(exchange, failing ? 503 : 404, "text/plain", new byte[0]);
			return;
		}
		if (path.startsWith("/img/")) {
			Servers.reply(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
			return;
		}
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
			String key = REFUSED.remove(text(request, "appId")) ? null : CERTIFIED.getProperty("app." + text(request, "appId"));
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
		case "/api/signOn.action":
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
			boolean game = CERTIFIED.containsKey("app." + text(request, "gameId"));
			return ok(payload("flag", loginName(text(request, "userId")) != null && game ? "success" : "fail"));
		default:
			return centre(path, request);
		}
	}

	/** The user centre's and the payment's api paths. */
	private static String[] centre(String path, JsonObject request) {
		String userId = text(request, request.has("userid") ? "userid" : "userId");
		String gameId = text(request, "gameId");
		JsonObject game = catalogue.getAsJsonObject("games").getAsJsonObject(gameId);
		JsonObject reply = new JsonObject();
		switch (path) {
		case "/api/getUserOrder.action":
			JsonObject product = catalogue.getAsJsonObject("products").getAsJsonObject(text(request, "productId"));
			if (product == null || loginName(userId) == null) {
				return refused("无此商品");
			}
			String gameName = text(catalogue.getAsJsonObject("games").getAsJsonObject(text(product, "game")), "name");
			return ok(payload("price", text(product, "price"), "gamename", gameName, "balance", yuan(balance(userId))));
		case "/api/getOrder.action":
			long price = fen(text(request, "price"));
			long toPay = fen(text(request, "actualpay"));
			if (loginName(userId) == null || price <= 0 || toPay < 0 || toPay > price) {
				return refused("订单信息有误");
			}
			String orderId = "LS" + ++lastOrderId;
			ORDERS.put(orderId, new Order(userId, price, toPay));
			reply.addProperty("orderId", orderId);
			reply.addProperty("userId", userId);
			if ("2".equals(text(request, "paymentType")) && toPay > 0) {
				JsonObject alipay = new JsonObject();
				alipay.addProperty("info", "partner=\"standin\"&out_trade_no=\"" + orderId + "\"&subject=\""
						+ (game == null ? "" : text(game, "name")) + "\"&total_fee=\"" + yuan(toPay) + "\"");
				reply.add("alipayUrl", alipay);
			}
			return ok(reply.toString());
		case "/api/OrderPayment.action":
			String paid = text(request, "orderId");
			Order order = ORDERS.get(paid);
			String result = text(request, "result");
			boolean alipaid = "true".equals(text(request, "state")) && result.contains("success=\"true\"")
					&& result.contains("out_trade_no=\"" + paid + "\"") && order != null
					&& result.contains("total_fee=\"" + yuan(order.toPay) + "\"");
			boolean done = order != null && !order.paid && (alipaid || order.toPay == 0 && text(request, "state").isEmpty())
					&& balance(order.userId) >= order.price - order.toPay;
			if (done) {
				order.paid = true;
				BALANCES.put(order.userId, balance(order.userId) - (order.price - order.toPay));
			}
			return ok(payload("scode", done ? "success" : "fail", "orderId", paid));
		case "/api/findUserInfo.action":
			if (loginName(userId) == null) {
				return refused("用户不存在");
			}
			return ok(payload("uname", text(details(userId), "nickName"), "balance", yuan(balance(userId)), "userlevel",
					GUESTS.containsValue(userId) ? "游客" : "普通会员"));
		case "/api/getUserDetails.action":
			if (loginName(userId) == null) {
				return refused("用户不存在");
			}
			JsonObject details = details(userId);
			JsonObject shown = new JsonObject();
			shown.addProperty("user_alias", shownName(userId));
			shown.addProperty("user_icon", IMAGES + "avatar.png");
			for (String[] key : new String[][] { { "user_gender", "sex" }, { "user_email", "email" },
					{ "user_phone", "phone" }, { "user_birthday", "birthday" } }) {
				shown.addProperty(key[0], text(details, key[1]));
			}
			reply.add("result", shown);
			return ok(reply.toString());
		case "/api/bindUser.action":
			if (loginName(userId) == null || !validDetails(request)) {
				return new String[] { "1", "信息格式错误", payload("flag", "fail") };
			}
			keepDetails(userId, request);
			return ok(payload("flag", "success"));
		case "/api/modifyUser.action":
			String name = text(request, "loginName");
			if (!GUESTS.containsValue(userId) || USERS.containsKey(name) || name.isEmpty()
					|| text(request, "pwd").isEmpty() || !validDetails(request)) {
				String why = !GUESTS.containsValue(userId) ? "只有游客可以绑定账号"
						: USERS.containsKey(name) ? "该账号已被注册" : "信息格式错误";
				return new String[] { "1", why, payload("flag", "fail") };
			}
			GUESTS.values().remove(userId);
			USERS.put(name, new String[] { text(request, "pwd"), userId });
			keepDetails(userId, request);
			return ok(payload("flag", "success"));
		case "/api/game/getGame.action":
			if (game == null) {
				return refused("无此游戏");
			}
			JsonArray tags = new JsonArray();
			for (JsonElement each : game.getAsJsonArray("tags")) {
				JsonObject tag = each.getAsJsonObject().deepCopy();
				Set<String> voters = voters(gameId, text(tag, "tagid"));
				tag.addProperty("times", String.valueOf(voters.size()));
				tag.addProperty("isClick", String.valueOf(voters.contains(userId)));
				tags.add(tag);
			}
			reply.addProperty("gameName", text(game, "name"));
			reply.addProperty("gameLogo", IMAGES + text(game, "logo"));
			reply.add("gameTags", tags);
			return ok(reply.toString());
		case "/api/game/findComments.action":
			JsonArray comments = new JsonArray();
			for (String[] each : COMMENTS.getOrDefault(gameId, new ArrayList<>())) {
				JsonObject comment = new JsonObject();
				comment.addProperty("userName", each[0]);
				comment.addProperty("commentDate", each[1]);
				comment.addProperty("comment", each[2]);
				comments.add(comment);
			}
			reply.add("result", comments);
			return ok(reply.toString());
		case "/api/game/addComment.action":
			String text = text(request, "comment").trim();
			String tagid = text(request, "tagid");
			if (game == null || loginName(userId) == null || text.isEmpty() || text.length() > 10) {
				return new String[] { "1", "评论须为1到10个字", payload("flag", "fail") };
			}
			if (!tagid.isEmpty()) {
				boolean voted = false;
				boolean found = false;
				for (JsonElement each : game.getAsJsonArray("tags")) {
					voted |= voters(gameId, text(each.getAsJsonObject(), "tagid")).contains(userId);
					found |= tagid.equals(text(each.getAsJsonObject(), "tagid"));
				}
				if (voted || !found) {
					return new String[] { "1", voted ? "您已经支持过" : "无此标签", payload("flag", "fail") };
				}
				voters(gameId, tagid).add(userId);
			}
			COMMENTS.computeIfAbsent(gameId, k -> new ArrayList<>()).add(0, new String[] { shownName(userId),
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), text });
			return ok(payload("flag", "success"));
		case "/api/game/gameStrategy.action":
			reply.add("result", game == null ? new JsonArray() : game.getAsJsonArray("strategies"));
			return ok(reply.toString());
		case "/api/game/findGamesRecom.action":
			JsonArray games = new JsonArray();
			for (JsonElement each : catalogue.getAsJsonArray("recommended")) {
				JsonObject listed = catalogue.getAsJsonObject("games").getAsJsonObject(each.getAsString());
				JsonObject row = new JsonObject();
				row.addProperty("gameId", each.getAsString());
				row.addProperty("gameName", text(listed, "name"));
				row.addProperty("gameLogo", IMAGES + text(listed, "logo"));
				games.add(row);
			}
			reply.add("result", games);
			return ok(reply.toString());
		default:
			return null;
		}
	}

	/** An account's or a box guest's login name, or null for an unknown userId. */
	private static String loginName(String userId) {
		for (Map.Entry<String, String[]> each : USERS.entrySet()) {
			if (each.getValue()[1].equals(userId)) {
				return each.getKey();
			}
		}
		return GUESTS.containsValue(userId) ? "游客" + userId : null;
	}

	private static String shownName(String userId) {
		String nickName = text(details(userId), "nickName");
		return nickName.isEmpty() ? loginName(userId) : nickName;
	}

	private static JsonObject details(String userId) {
		return DETAILS.computeIfAbsent(userId, k -> new JsonObject());
	}

	/** A nickname of at most 16 characters, an e-mail address or none, 男 or 女, and a yyyyMMdd birthday. */
	private static boolean validDetails(JsonObject request) {
		String email = text(request, "email");
		return text(request, "nickName").length() <= 16 && text(request, "birthday").matches("\\d{8}")
				&& (email.isEmpty() || email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				&& ("男".equals(text(request, "sex")) || "女".equals(text(request, "sex")));
	}

	private static void keepDetails(String userId, JsonObject request) {
		for (String key : new String[] { "nickName", "email", "sex", "birthday" }) {
			details(userId).addProperty(key, text(request, key));
		}
	}

	private static Set<String> voters(String gameId, String tagid) {
		return VOTES.computeIfAbsent(gameId + "/" + tagid, k -> new HashSet<>());
	}

	private static long balance(String userId) {
		return BALANCES.getOrDefault(userId, 0L);
	}

	/** Yuan ("6.00", "4.0") to fen; -1 when it is no amount. */
	private static long fen(String yuan) {
		try {
			return Math.round(Double.parseDouble(yuan) * 100);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String yuan(long fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	private static String[] refused(String why) {
		return new String[] { "1", why, "" };
	}

	/** An order the platform created: who pays, its price and what is left to pay beside the balance (fen). */
	private static final class Order {
		final String userId;

		final long price;

		final long toPay;

		boolean paid;

		Order(String userId, long price, long toPay) {
			this.userId = userId;
			this.price = price;
			this.toPay = toPay;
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
