package standin.pay;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

import standin.Servers;

/**
 * Stand-in for the payment SDK's server (http://xcpay.example:8093/xcapi/, the base URL of XCAPI and
 * XcServiceClient) and for the vendor's QR-image path (http://data.vendor.example/tvstore/).
 * It knows partners, clients and users from pay.properties beside it (read from the project root), creates orders, keeps tokens
 * and coin balances, and answers the QR ways with images it draws. It also creates the orders of the
 * outside SDKs' ways (Alipay, PP credit, 360, Shengpay), exchanges a 360 authorization code (once) for a
 * token and a token for its 360 user, and starts the Alipay plugin's upgrade check (AlipayUpgradeServer).
 * An order stays unpaid (210) or
 * failed (512) unless a test's own call marks it paid; only coins, when they cover the amount, pay. A test may
 * also have an order's status queries go unanswered.
 */
public final class PayServer {
	static final int PENDING = 210, FAILED = 512, PAID = 200;

	static final class Order {
		int partnerId, amount, state = PENDING;
		String partnerOrderNo, sign, outOrderNo;
	}

	static final class User {
		String name, password;
		int id, coins;
	}

	private static final Map<Integer, String> PARTNER_WAYS = new HashMap<>();
	private static final Map<String, String> CLIENTS = new HashMap<>();
	private static final Map<String, User> USERS = new HashMap<>();
	private static final Map<String, User> TOKENS = new HashMap<>();
	private static final Map<String, Order> ORDERS = new HashMap<>();
	/** The orders whose status queries get no answer. */
	private static final Set<String> UNANSWERED = new HashSet<>();
	/** 360 sign-in: the authorization codes already exchanged, and each token's 360 user id. */
	private static final Set<String> QIHOO_CODES = new HashSet<>();
	private static final Map<String, String> QIHOO_TOKENS = new HashMap<>();
	private static int nextOrder = 1;

	private PayServer() {
	}

	/** Starts (or restarts with fresh data) the stand-in: the API on port 8093, the vendor's QR images on port 80. */
	public static synchronized void start() throws IOException {
		PARTNER_WAYS.clear();
		CLIENTS.clear();
		USERS.clear();
		TOKENS.clear();
		ORDERS.clear();
		UNANSWERED.clear();
		QIHOO_CODES.clear();
		QIHOO_TOKENS.clear();
		Properties data = new Properties();
		try (InputStream in = new FileInputStream("stubs/server/standin/pay/pay.properties")) {
			data.load(in);
		}
		for (String key : data.stringPropertyNames()) {
			String value = data.getProperty(key).trim();
			if (key.startsWith("partner.")) {
				PARTNER_WAYS.put(Integer.valueOf(key.substring(8)), value);
			} else if (key.startsWith("client.")) {
				CLIENTS.put(key.substring(7), value);
			} else if (key.startsWith("user.")) {
				String[] fields = value.split(",");
				User user = new User();
				user.name = key.substring(5);
				user.password = fields[0];
				user.id = Integer.parseInt(fields[1]);
				user.coins = Integer.parseInt(fields[2]);
				USERS.put(user.name, user);
			}
		}
		Servers.handle(8093, "/xcapi/", PayServer::api);
		AlipayUpgradeServer.start();
		Servers.handle(80, "/tvstore/", exchange -> Servers.reply(exchange, 200, "image/png",
				qrImage(param(exchange.getRequestURI().getRawQuery(), "code_url"))));
	}

	/** For tests: a token of the user, as a login would give. */
	public static synchronized String tokenOf(String username) {
		String token = UUID.randomUUID().toString();
		TOKENS.put(token, USERS.get(username));
		return token;
	}

	/** For tests: the user's coin balance. */
	public static synchronized int coinsOf(String username) {
		return USERS.get(username).coins;
	}

	/** For tests: the partner's order is paid (200) or failed (512) from now on. */
	public static synchronized void setState(int partnerId, String partnerOrderNo, int state) {
		for (Order order : ORDERS.values()) {
			if (order.partnerId == partnerId && order.partnerOrderNo.equals(partnerOrderNo)) {
				order.state = state;
			}
		}
	}

	/** For tests: the partner's order-status queries get no answer from now on (the connection closes, as in a network failure). */
	public static synchronized void dropQueries(int partnerId, String partnerOrderNo) {
		for (Order order : ORDERS.values()) {
			if (order.partnerId == partnerId && order.partnerOrderNo.equals(partnerOrderNo)) {
				UNANSWERED.add(order.outOrderNo);
			}
		}
	}

	private static void api(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/xcapi/".length());
		if (path.startsWith("qr/")) {
			Servers.reply(exchange, 200, "image/png", qrImage("alipay-qr:" + path.substring(3)));
			return;
		}
		Map<String, String> form = form(Servers.body(exchange));
		String answer;
		boolean unanswered;
		synchronized (PayServer.class) {
			answer = answer(path, form);
			unanswered = path.equals("query") && UNANSWERED.contains(form.get("outOrderNo"));
		}
		if (unanswered) {
			exchange.close();
		} else if (answer == null) {
			Servers.reply(exchange, 404, "text/plain", new byte[0]);
		} else {
			Servers.reply(exchange, answer);
		}
	}

	private static String answer(String path, Map<String, String> form) {
		switch (path) {
		case "oauth/token": {
			User user = USERS.get(form.get("username"));
			if (!form.get("client_secret").equals(CLIENTS.get(form.get("client_id")))) {
				return status(401, "unknown client");
			}
			if (user == null || !user.password.equals(form.get("password"))) {
				return status(401, "wrong user name or password");
			}
			String token = UUID.randomUUID().toString();
			TOKENS.put(token, user);
			return "{\"status\":200,\"access_token\":\"" + token + "\"}";
		}
		case "user": {
			User user = TOKENS.get(form.get("access_token"));
			return user == null ? status(401, "invalid token")
					: "{\"status\":200,\"id\":" + user.id + ",\"username\":\"" + user.name + "\",\"coins\":" + user.coins + "}";
		}
		case "payment": {
			int partnerId = Integer.parseInt(form.get("partnerId"));
			if (!PARTNER_WAYS.containsKey(partnerId)) {
				return status(404, "unknown partner");
			}
			for (Order order : ORDERS.values()) {
				if (order.partnerId == partnerId && order.partnerOrderNo.equals(form.get("partnerOrderNo"))) {
					return status(409, "order number has exists");
				}
			}
			Order order = new Order();
			order.partnerId = partnerId;
			order.partnerOrderNo = form.get("partnerOrderNo");
			order.amount = Integer.parseInt(form.get("amount"));
			order.sign = form.get("sign");
			order.outOrderNo = "XC" + (100000 + nextOrder++);
			ORDERS.put(order.outOrderNo, order);
			return "{\"status\":200,\"message\":\"ok\",\"data\":{\"payType\":\"" + PARTNER_WAYS.get(partnerId)
					+ "\",\"outOrderNumber\":\"" + order.outOrderNo + "\"}}";
		}
		case "query": {
			Order order = ORDERS.get(form.get("outOrderNo"));
			if (order == null || !order.sign.equals(form.get("sign"))) {
				return "404~order not found";
			}
			return order.state + (order.state == PAID ? "~paid" : order.state == FAILED ? "~failed" : "~waiting for payment");
		}
		case "aliqrcode":
		case "weixinqrcode": {
			Order order = ORDERS.get(form.get("outOrderNo"));
			String way = path.equals("aliqrcode") ? "24" : "25";
			if (order == null || order.partnerId != Integer.parseInt(form.get("partnerId"))) {
				return status(404, "order not found");
			}
			if (!allows(order, way)) {
				return status(403, "pay way not allowed");
			}
			if (way.equals("24")) {
				return "{\"status\":200,\"payInfo\":{\"code\":200,\"msg\":\"ok\",\"data\":{\"money\":\""
						+ String.format("%.2f", order.amount / 100.0) + "\",\"qrcode_img_url\":\"http://xcpay.example:8093/xcapi/qr/"
						+ order.outOrderNo + "\"}}}";
			}
			return "{\"status\":200,\"weixinInfo\":{\"message\":\"ok\",\"status\":200,\"data\":{\"code_url\":"
					+ "\"weixin://wxpay/bizpayurl?pr=" + order.outOrderNo + "\"}}}";
		}
		case "exchange": {
			Order order = ORDERS.get(form.get("outOrderNo"));
			User user = null;
			for (User each : USERS.values()) {
				if (String.valueOf(each.id).equals(form.get("userId"))) {
					user = each;
				}
			}
			if (order == null || user == null) {
				return status(404, "order or user not found");
			}
			if (!allows(order, "8")) {
				return status(403, "pay way not allowed");
			}
			if (user.coins < order.amount) {
				return status(601, "account lack");
			}
			user.coins -= order.amount;
			order.state = PAID;
			return status(200, "paid");
		}
		case "create": {
			// The outside SDKs' ways: Alipay 3, PP credit 19 (its screen sends 9), 360 20, Shengpay 22.
			Order order = ORDERS.get(form.get("outOrderNo"));
			String way = "9".equals(form.get("paymentType")) ? "19" : form.get("paymentType");
			if (order == null || !String.valueOf(order.amount).equals(form.get("amount"))) {
				return status(404, "order not found");
			}
			if (!",3,19,20,22,".contains("," + way + ",") || !allows(order, way)) {
				return status(403, "pay way not allowed");
			}
			return "{\"status\":200,\"data\":{\"orderNumber\":\"" + order.outOrderNo + "-" + way
					+ "\",\"notifyUrl\":\"http://xcpay.example:8093/xcapi/notify/" + way + "\"}}";
		}
		case "qihoo/token": {
			// A 360 authorization code is good for one exchange.
			String code = form.get("code");
			if (code == null || code.isEmpty() || !QIHOO_CODES.add(code)) {
				return status(400, "authorization code refused");
			}
			String token = UUID.randomUUID().toString();
			QIHOO_TOKENS.put(token, "360" + (10000 + QIHOO_TOKENS.size()));
			return "{\"status\":200,\"access_token\":\"" + token + "\"}";
		}
		case "qihoo/user": {
			String id = QIHOO_TOKENS.get(form.get("access_token"));
			return id == null ? status(401, "invalid token") : "{\"status\":200,\"id\":\"" + id + "\"}";
		}
		case "yeecharge": {
			Order order = ORDERS.get(form.get("outOrderNo"));
			if (order == null) {
				return status(404, "order not found");
			}
			if (!allows(order, "5")) {
				return status(403, "pay way not allowed");
			}
			return "{\"status\":200,\"data\":{\"orderNumber\":\"" + order.outOrderNo + "\"}}";
		}
		default:
			return null;
		}
	}

	private static boolean allows(Order order, String way) {
		return ("," + PARTNER_WAYS.get(order.partnerId) + ",").contains("," + way + ",");
	}

	private static String status(int status, String message) {
		return "{\"status\":" + status + ",\"message\":\"" + message + "\"}";
	}

	private static Map<String, String> form(String body) throws UnsupportedEncodingException {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** The query's decoded value of {@code name}: the WeChat QR path sends its code URL encoded. */
	private static String param(String query, String name) throws UnsupportedEncodingException {
		return query == null ? "" : form(query).getOrDefault(name, "");
	}

	/** A square black-and-white pattern drawn from the text's digest: a stand-in for a QR code. */
	static byte[] qrImage(String text) throws IOException {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		int modules = 16, scale = 8;
		BufferedImage image = new BufferedImage(modules * scale, modules * scale, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < modules * scale; y++) {
			for (int x = 0; x < modules * scale; x++) {
				int bit = (y / scale) * modules + x / scale;
				boolean dark = (digest[bit / 8 % digest.length] >> (bit % 8) & 1) == 1;
				image.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
