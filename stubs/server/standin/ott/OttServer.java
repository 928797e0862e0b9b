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
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import standin.Servers;

/**
 * Stand-in for the OTT course server (http://ott-server.example:19090/ottthreepoint). It answers the
 * app's requests from its data file ott.json (categories, units and courses, shop packages, ads,
 * users), keeps the users by uid, and serves the images (plain colour PNGs named in the data file)
 * and the update package. Paths: /home.htm, /update.htm, /media/NAME.png, /media/ott-VERSION.apk,
 * /page/ufo.htm.
 */
public final class OttServer {
	public static final int PORT = 19090;
	public static final String BASE = "http://ott-server.example:19090/ottthreepoint";

	private static JsonObject data;
	private static final Map<String, JsonObject> USERS = new HashMap<>();
	private static boolean down;

	private OttServer() {
	}

	/** (Re)starts the server with the data file's state. */
	public static synchronized void start() throws IOException {
		try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/standin/ott/ott.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		USERS.clear();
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

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/ottthreepoint".length());
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (down) {
			Servers.reply(ex, 503, "text/plain", new byte[0]);
		} else if (path.equals("/home.htm")) {
			json(ex, home(q.getOrDefault("uid", "")));
		} else if (path.equals("/update.htm")) {
			json(ex, update());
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
			user.addProperty("uid", "u" + (1000 + USERS.size() + 1));
			user.addProperty("userCode", "TV-" + user.get("uid").getAsString());
			user.addProperty("integral", "0");
			user.addProperty("visitCount", 0);
			USERS.put(user.get("uid").getAsString(), user);
		}
		LocalDate today = LocalDate.now();
		int points = data.get("loginIntegral").getAsInt();
		String last = user.has("lastLogin") ? user.get("lastLogin").getAsString() : "";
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
		JsonObject u = new JsonObject();
		for (String key : new String[] { "uid", "userCode", "integral", "phone", "achievement", "visitCount" }) {
			if (user.has(key)) {
				u.add(key, user.get(key));
			}
		}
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

	private static void json(HttpExchange ex, JsonObject reply) throws IOException {
		Servers.reply(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}
}
