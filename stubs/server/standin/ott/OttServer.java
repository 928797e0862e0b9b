/*
 * Serves the OTT course API from an in-memory copy of ott.json: start reloads the file and drops
 * every user and order added since, and requests and test calls all run under the class lock, so
 * they share one state. A purchase takes three requests in order: addZentalinOrder records the
 * order under its serial, zentalinPayNotify grants it only when SdkServer reports the platform
 * order paid, and verifyOrder then reports whether the user owns the item.
 */
package standin.ott;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import standin.Servers;
import standin.sdk.SdkServer;

/**
 * Stand-in for the OTT course server (http://ott-server.example:19090/ottthreepoint). It answers the
 * app's requests from its data file ott.json (categories, units and courses, shop packages, ads,
 * users), keeps the users by uid, and serves the images (plain colour PNGs named in the data file)
 * and the update package. Paths: /home.htm, /update.htm, /category.htm, /unit.htm, /shop.htm,
 * /myCourse.htm (the units the user ordered), /userInfo.htm, /bindPhone.htm (stores the phone),
 * /addIntegral.htm (adds an action's points), /integralRanking.htm, /playRecord.htm (adds a watch
 * record), /watchRecord.htm, /media/NAME.png, /media/ott-VERSION.apk, /page/ufo.htm. Purchases:
 * /addZentalinOrder.htm.htm records an order (serial, uid, item, price), /zentalinPayNotify.htm grants
 * it once the game platform's stand-in (SdkServer) says that its order was paid, /verifyOrder.htm
 * says whether the user has the item; a test's call to order also grants a unit. A paid package
 * grants its units.
 */
public final class OttServer {
	public static final int PORT = 19090;
	public static final String BASE = "http://ott-server.example:19090/ottthreepoint";

	private static JsonObject data;
	private static final Map<String, JsonObject> USERS = new HashMap<>();
	private static final Map<String, JsonObject> ORDERS = new HashMap<>(); // order serial -> uid, type, id, price
	private static boolean down;

	private OttServer() {
	}

	/** (Re)starts the server with the data file's state. */
	public static synchronized void start() throws IOException {
		try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/standin/ott/ott.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		USERS.clear();
		ORDERS.clear();
		for (JsonElement u : data.getAsJsonArray("users")) {
			USERS.put(u.getAsJsonObject().get("uid").getAsString(), u.getAsJsonObject());
		}
		down = false;
		Servers.handle(PORT, "/ottthreepoint", OttServer::handle);
	}

	/** The version the update reply offers from now on. */
	public static synchronized void offerVersion(String version) {
		data.getAsJsonObject("update").addProperty("versionNumber", version);
	}

	/** While down, every request fails with 503. */
	public static synchronized void setDown(boolean isDown) {
		down = isDown;
	}

	public static synchronized JsonObject user(String uid) {
		return USERS.get(uid);
	}

	/** Records that uid has ordered the unit unitId (also a test's call). */
	public static synchronized void order(String uid, String unitId) {
		if (!ordered(USERS.get(uid), unitId)) {
			list(USERS.get(uid), "orders").add(unitId);
		}
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/ottthreepoint".length());
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (down) {
			Servers.reply(ex, 503, "text/plain", new byte[0]);
		} else if (path.equals("/home.htm")) {
			json(ex, home(q.getOrDefault("uid", "")));
		} else if (path.equals("/update.htm")) {
			json(ex, update());
		} else if (path.equals("/category.htm") && find("categories", q.get("categoryId")) != null) {
			json(ex, category(find("categories", q.get("categoryId")), USERS.get(q.get("uid"))));
		} else if (path.equals("/unit.htm") && find("units", q.get("unitId")) != null) {
			json(ex, unit(find("units", q.get("unitId")), USERS.get(q.get("uid"))));
		} else if (path.equals("/shop.htm")) {
			json(ex, shop());
		} else if (path.equals("/zentalinPayNotify.htm")) {
			json(ex, payNotify(ORDERS.get(q.get("orderSerial")), q.getOrDefault("orderNo", "")));
		} else if (USERS.containsKey(q.get("uid"))) {
			userRequest(ex, path, q, USERS.get(q.get("uid")));
		} else if (path.startsWith("/media/ott-") && path.endsWith(".apk")) {
			Servers.reply(ex, 200, "application/vnd.android.package-archive",
					apk(path.substring("/media/ott-".length(), path.length() - 4)));
		} else if (path.startsWith("/media/") && path.endsWith(".png")
				&& data.getAsJsonObject("media").has(path.substring(7, path.length() - 4))) {
			Servers.reply(ex, 200, "image/png", png(data.getAsJsonObject("media").get(path.substring(7, path.length() - 4)).getAsString()));
		} else if (path.equals("/page/ufo.htm")) {
			Servers.reply(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>飞船乐园</h1><p>用户 " + q.get("userId")
					+ "，屏幕 " + q.get("dpi") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		} else {
			Servers.reply(ex, 404, "text/plain", new byte[0]);
		}
	}

	/**
	 * The home reply for uid, creating the user when the uid is new. The first request of a day is a
	 * login: it counts the consecutive days, adds the login points and sets flag "1".
	 */
	private static JsonObject home(String uid) {
		JsonObject user = USERS.get(uid);
		if (user == null) {
			user = new JsonObject();
			// New ids count on from the number of users held: with two users loaded, the first new
			// user is u1003.
			user.addProperty("uid", "u" + (1000 + USERS.size() + 1));
			user.addProperty("userCode", "TV-" + user.get("uid").getAsString());
			user.addProperty("integral", "0");
			user.addProperty("visitCount", 0);
			USERS.put(user.get("uid").getAsString(), user);
		}
		LocalDate today = LocalDate.now();
		int points = data.get("loginIntegral").getAsInt();
		String last = user.has("lastLogin") ? user.get("lastLogin").getAsString() : "";
		// The first request on a new day counts as a login. A last login of yesterday extends the
		// streak (visitCount 3 becomes 4); any older or missing last login restarts it at 1.
		boolean login = !today.toString().equals(last);
		if (login) {
			boolean next = today.minusDays(1).toString().equals(last);
			user.addProperty("visitCount", next ? user.get("visitCount").getAsInt() + 1 : 1);
			user.addProperty("integral", String.valueOf(Integer.parseInt(user.get("integral").getAsString()) + points));
			user.addProperty("lastLogin", today.toString());
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("welcomeUrl", BASE + "/media/welcome.png");
		JsonObject ufo = data.getAsJsonObject("ufo");
		reply.addProperty("frontFocus", ufo.get("frontFocus").getAsString());
		reply.addProperty("linkUrl", BASE + ufo.get("linkUrl").getAsString());
		JsonObject u = userReply(user);
		u.addProperty("flag", login ? "1" : "0");
		u.addProperty("loginIntegral", points);
		reply.add("operatorUserEntity", u);
		JsonArray ads = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("ads")) {
			JsonObject a = e.getAsJsonObject();
			JsonObject ad = new JsonObject();
			ad.addProperty("advUrl", BASE + "/media/" + a.get("image").getAsString() + ".png");
			ad.addProperty("linkUrl", a.get("unitId").getAsString());
			if (a.has("description")) {
				ad.add("description", a.get("description"));
			}
			ads.add(ad);
		}
		reply.add("advertList", ads);
		return reply;
	}

	/** The requests about the user who asks. */
	private static void userRequest(HttpExchange ex, String path, Map<String, String> q, JsonObject user) throws IOException {
		JsonObject action = data.getAsJsonObject("integralActions").getAsJsonObject(q.getOrDefault("code", ""));
		if (path.equals("/userInfo.htm")) {
			json(ex, userReply(user));
		} else if (path.equals("/myCourse.htm")) {
			JsonArray units = new JsonArray();
			for (JsonElement id : list(user, "orders")) {
				JsonObject u = product(find("units", id.getAsString()), true, false);
				u.add("rec_word", u.remove("recWord"));
				u.add("discount", u.remove("discountPrice"));
				units.add(u);
			}
			json(ex, column(null, units));
		} else if (path.equals("/bindPhone.htm")) {
			String phone = q.getOrDefault("phone", "");
			boolean taken = false;
			for (JsonObject other : USERS.values()) {
				taken |= other != user && other.has("phone") && other.get("phone").getAsString().equals(phone);
			}
			boolean bound = phone.matches("1[0-9]{10}") && !taken;
			if (bound) {
				user.addProperty("phone", phone);
			}
			Servers.reply(ex, 200, "text/plain", (bound ? "1" : "0").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/addIntegral.htm") && action != null) {
			json(ex, addIntegral(user, q.get("code"), action));
		} else if (path.equals("/integralRanking.htm")) {
			json(ex, ranking(user));
		} else if (path.equals("/playRecord.htm") && course(q.get("courseId")) != null) {
			JsonObject c = course(q.get("courseId"));
			JsonArray records = list(user, "records");
			for (int i = records.size() - 1; i >= 0; i--) {
				if (records.get(i).getAsJsonObject().get("id").getAsString().equals(c.get("id").getAsString())) {
					records.remove(i);
				}
			}
			JsonObject record = new JsonObject();
			record.add("id", c.get("id"));
			record.add("code", c.get("code"));
			record.add("courseName", c.get("name"));
			record.addProperty("playTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
			record.add("videoUrlSd", c.get("videoUrlSd"));
			record.addProperty("seek", q.get("seek"));
			record.addProperty("type", q.get("type"));
			if (c.has("videoUrlLd")) {
				record.add("videoUrlLd", c.get("videoUrlLd"));
			}
			records.add(record);
			Servers.reply(ex, 200, "text/plain", "1".getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/addZentalinOrder.htm.htm")) {
			json(ex, addOrder(user, q));
		} else if (path.equals("/verifyOrder.htm")) {
			json(ex, result(has(user, q.get("type"), q.get("id")) ? "1" : "0", ""));
		} else if (path.equals("/watchRecord.htm")) {
			JsonArray records = list(user, "records"), newestFirst = new JsonArray();
			for (int i = records.size() - 1; i >= 0; i--) {
				newestFirst.add(records.get(i));
			}
			json(ex, newestFirst);
		} else {
			Servers.reply(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** Records an order of a package (packageId) or a unit (productId): res "1", "2" when the user has it already. */
	private static JsonObject addOrder(JsonObject user, Map<String, String> q) {
		String type = q.containsKey("packageId") ? "1" : "2";
		String id = q.getOrDefault(type.equals("1") ? "packageId" : "productId", "");
		// An order with no order_serial, or for an id absent from the shop or units list, is
		// refused before ownership is checked.
		if (find(type.equals("1") ? "shop" : "units", id) == null || !q.containsKey("order_serial")) {
			return result("0", "无此商品");
		} else if (has(user, type, id)) {
			return result("2", "已经订购");
		}
		JsonObject order = new JsonObject();
		order.add("uid", user.get("uid"));
		order.addProperty("type", type);
		order.addProperty("id", id);
		order.addProperty("price", q.get("price"));
		ORDERS.put(q.get("order_serial"), order);
		return result("1", "");
	}

	/** Grants the order once the platform's order orderNo is paid: res "1", else "0" with the reason. */
	private static JsonObject payNotify(JsonObject order, String orderNo) {
		if (order == null) {
			return result("0", "无此订单");
		} else if (!SdkServer.paid(orderNo)) {
			return result("0", "未支付");
		}
		JsonObject user = USERS.get(order.get("uid").getAsString());
		String id = order.get("id").getAsString();
		if (order.get("type").getAsString().equals("1")) {
			list(user, "packages").add(id);
			// A package grants each of its units through order, which skips units the user already
			// has.
			for (JsonElement unit : find("shop", id).getAsJsonArray("products")) {
				order(user.get("uid").getAsString(), unit.getAsString());
			}
		} else {
			order(user.get("uid").getAsString(), id);
		}
		return result("1", "支付成功");
	}

	/** Whether the user has the package (type "1") or the unit id. */
	private static boolean has(JsonObject user, String type, String id) {
		return "1".equals(type) ? list(user, "packages").contains(new JsonPrimitive(id)) : ordered(user, id);
	}

	private static JsonObject result(String res, String reason) {
		JsonObject reply = new JsonObject();
		reply.addProperty("res", res);
		reply.addProperty("reason", reason);
		return reply;
	}

	private static JsonObject userReply(JsonObject user) {
		JsonObject u = new JsonObject();
		for (String key : new String[] { "uid", "userCode", "integral", "phone", "achievement", "visitCount" }) {
			if (user.has(key)) {
				u.add(key, user.get(key));
			}
		}
		return u;
	}

	/** A category's units, each marked ordered when the user has ordered it. */
	private static JsonObject category(JsonObject category, JsonObject user) {
		JsonArray units = new JsonArray();
		for (JsonElement id : category.getAsJsonArray("units")) {
			units.add(product(find("units", id.getAsString()), ordered(user, id.getAsString()), false));
		}
		return column(category, units);
	}

	/** A unit's fields as a category or shop lists it (the shop's icon key is logoUrl). */
	private static JsonObject product(JsonObject unit, boolean ordered, boolean shop) {
		JsonObject p = new JsonObject();
		p.add("id", unit.get("id"));
		p.add("code", unit.get("code"));
		p.addProperty(shop ? "logoUrl" : "iconUrl", BASE + "/media/" + unit.get("image").getAsString() + ".png");
		p.add("name", unit.get("name"));
		if (shop) {
			p.add("yearAccode", unit.get("yearAccode"));
		}
		p.add("recWord", unit.get("recWord"));
		p.addProperty("orderState", ordered ? "1" : "0");
		p.add("price", unit.get("price"));
		p.add("discountPrice", unit.get("discountPrice"));
		return p;
	}

	/** A reply of one column holding the products. */
	private static JsonObject column(JsonObject category, JsonArray products) {
		JsonObject column = new JsonObject();
		if (category != null) {
			column.add("id", category.get("id"));
			column.add("code", category.get("code"));
			column.add("name", category.get("name"));
		}
		column.addProperty("number", String.valueOf(products.size()));
		column.add("productEntityList", products);
		return columnList(column);
	}

	/** A reply whose columnList holds only column. */
	private static JsonObject columnList(JsonObject column) {
		JsonArray columns = new JsonArray();
		columns.add(column);
		JsonObject reply = new JsonObject();
		reply.add("columnList", columns);
		return reply;
	}

	/** A unit with its sub-units and courses; each course streams from media.example. */
	private static JsonObject unit(JsonObject unit, JsonObject user) {
		JsonObject reply = product(unit, ordered(user, unit.get("id").getAsString()), false);
		reply.add("yearAccode", unit.get("yearAccode"));
		JsonArray subs = new JsonArray();
		for (JsonElement e : unit.getAsJsonArray("unitList")) {
			JsonObject sub = e.getAsJsonObject().deepCopy();
			JsonArray courses = new JsonArray();
			for (JsonElement c : sub.getAsJsonArray("courseList")) {
				courses.add(course(c.getAsJsonObject().get("id").getAsString()));
			}
			sub.add("courseList", courses);
			subs.add(sub);
		}
		reply.addProperty("unitCount", subs.size());
		reply.add("unitList", subs);
		return reply;
	}

	/** The course courseId as a unit reply lists it, or null. */
	private static JsonObject course(String courseId) {
		for (JsonElement u : data.getAsJsonArray("units")) {
			for (JsonElement sub : u.getAsJsonObject().getAsJsonArray("unitList")) {
				for (JsonElement e : sub.getAsJsonObject().getAsJsonArray("courseList")) {
					JsonObject c = e.getAsJsonObject().deepCopy();
					if (c.get("id").getAsString().equals(courseId)) {
						c.addProperty("iconUrl", BASE + "/media/course.png");
						c.addProperty("videoUrlSd", "http://media.example:1500/video/" + courseId + ".mp4");
						if (c.has("cloudId")) {
							c.add("videoUrlLd", c.remove("cloudId"));
						}
						return c;
					}
				}
			}
		}
		return null;
	}

	private static JsonObject shop() {
		JsonArray packages = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("shop")) {
			JsonObject pack = e.getAsJsonObject();
			JsonObject p = new JsonObject();
			for (String key : new String[] { "id", "code", "name", "yearAccode", "description", "price", "discountPrice" }) {
				p.add(key, pack.get(key));
			}
			p.addProperty("iconUrl", BASE + "/media/" + pack.get("image").getAsString() + ".png");
			JsonArray products = new JsonArray();
			for (JsonElement id : pack.getAsJsonArray("products")) {
				products.add(product(find("units", id.getAsString()), false, true));
			}
			p.add("productEntityList", products);
			packages.add(p);
		}
		JsonObject column = new JsonObject();
		column.add("packageEntityList", packages);
		return columnList(column);
	}

	/** Adds the action's points to the user (a one-time action only once). */
	private static JsonObject addIntegral(JsonObject user, String code, JsonObject action) {
		int before = Integer.parseInt(user.get("integral").getAsString());
		// The code is appended on every call, so a one-time action pays only on its first call,
		// while other actions pay each time.
		boolean done = action.get("once").getAsBoolean() && list(user, "actions").contains(new JsonPrimitive(code));
		int change = done ? 0 : action.get("points").getAsInt();
		list(user, "actions").add(code);
		user.addProperty("integral", String.valueOf(before + change));
		JsonObject reply = new JsonObject();
		reply.add("userId", user.get("uid"));
		reply.addProperty("integralChange", change);
		reply.addProperty("createDate", LocalDate.now().toString());
		reply.add("way", action.get("way"));
		reply.addProperty("integralTotal", before + change);
		reply.addProperty("code", code);
		reply.addProperty("integralBefore", before);
		return reply;
	}

	/** The user first, with their rank as visitCount, then every user by points. */
	private static JsonArray ranking(JsonObject user) {
		List<JsonObject> users = new ArrayList<>(USERS.values());
		// Sorts by points, highest first; the caller's rank is the index of their own object in
		// this order, plus one.
		users.sort((a, b) -> Integer.parseInt(b.get("integral").getAsString()) - Integer.parseInt(a.get("integral").getAsString()));
		JsonArray reply = new JsonArray();
		JsonObject me = userReply(user);
		me.addProperty("visitCount", users.indexOf(user) + 1);
		reply.add(me);
		for (JsonObject u : users) {
			reply.add(userReply(u));
		}
		return reply;
	}

	private static boolean ordered(JsonObject user, String unitId) {
		return user != null && list(user, "orders").contains(new JsonPrimitive(unitId));
	}

	/** The entry of the data file's list whose id is id, or null. */
	private static JsonObject find(String list, String id) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The user's list named key, created empty. */
	private static JsonArray list(JsonObject user, String key) {
		if (!user.has(key)) {
			user.add(key, new JsonArray());
		}
		return user.getAsJsonArray(key);
	}

	private static JsonObject update() throws IOException {
		JsonObject update = data.getAsJsonObject("update");
		String version = update.get("versionNumber").getAsString();
		JsonObject reply = new JsonObject();
		reply.addProperty("versionNumber", version);
		reply.add("description", update.get("description"));
		reply.add("type", update.get("type"));
		reply.addProperty("path", BASE + "/media/ott-" + version + ".apk");
		reply.addProperty("file", md5(apk(version)));
		return reply;
	}

	/** The update package of version: a zip holding its version. */
	static byte[] apk(String version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			ZipEntry entry = new ZipEntry("version.txt");
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(version.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] png(String colour) throws IOException {
		BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(colour.substring(1), 16);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void json(HttpExchange ex, JsonElement reply) throws IOException {
		Servers.reply(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				// A pair without '=' or with an empty name is dropped; a repeated name keeps its
				// last value.
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}
}
