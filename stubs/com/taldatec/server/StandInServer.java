/*
 * Stand-in for the SDK's login, pay and service servers, which cannot be had here.
 *
 * One in-process HTTP server on 127.0.0.1:80 keeps accounts, phone numbers, SMS codes, user info,
 * bound phones, questions, games and orders in memory and answers each endpoint in the format its
 * caller parses, with the caller's result codes. stubs/hosts (-Djdk.net.hosts.file) sends every host
 * name the code calls here; with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=80 the request line
 * carries the absolute URL, so requests are routed on the path and, where it matters, the host.
 * A code "sent" by SMS is printed, as a gateway would deliver it, and kept for lastCode(..).
 */
package com.taldatec.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class StandInServer {

	private static HttpServer sServer;
	private static final Store STORE = new Store();

	/** Starts the server on 127.0.0.1:80; a second call while it runs does nothing. */
	public static synchronized void start() {
		if (sServer != null) return;
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", StandInServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			sServer = server;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server cannot listen on 127.0.0.1:80", e);
		}
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	/** The last SMS code sent to a phone number, or for an account (bind / find password); null if none. */
	public static String lastCode(String phoneOrAccount) {
		return STORE.lastCode(phoneOrAccount);
	}

	/** The last question submitted (kefu/submitQuestion) and kept, as received; null if none. */
	public static Map<String, String> lastQuestion() {
		return STORE.lastQuestion();
	}

	/** How many requests the stand-in has had for this path. */
	public static synchronized int requests(String path) {
		Integer n = REQUESTS.get(path);
		return n == null ? 0 : n;
	}

	private static final Map<String, Integer> REQUESTS = new HashMap<String, Integer>();

	private static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
			synchronized (StandInServer.class) {
				REQUESTS.put(path, requests(path) + 1);
			}
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			}
			Map<String, String> p = new HashMap<String, String>();
			parseForm(uri.getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
			}
			route(ex, host.toLowerCase(), path, p);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.US_ASCII), null);
		} finally {
			ex.close();
		}
	}

	private static void route(HttpExchange ex, String host, String path, Map<String, String> p) throws IOException {
		Store s = STORE;
		String method = p.get("method");
		// login server (http://sdkapi.example/...), answered by ConnectThread's JSON parser
		if (path.equals("/userLogin")) json(ex, s.login(p));
		else if (path.equals("/userRegister")) json(ex, s.register(p));
		else if (path.equals("/randomUser")) json(ex, s.randomUser());
		else if (path.equals("/userRegForPhone")) json(ex, s.phoneRegister(p));
		else if (path.equals("/sendMsgForUserReg")) json(ex, s.sendRegisterCode(p));
		else if (path.equals("/bindUserSendMessage")) json(ex, s.sendBindCode(p));
		else if (path.equals("/bindPhoneForUser")) json(ex, s.bindPhone(p));
		else if (path.equals("/isBindPhoneNum")) json(ex, s.isBound(p));
		else if (path.equals("/sendMsgForModifyUserPwd")) json(ex, s.sendPasswordCode(p));
		else if (path.equals("/phoneModifyUserPWD")) json(ex, s.resetPassword(p));
		else if (path.equals("/directModifyUserPWD")) json(ex, s.modifyPassword(p));
		else if (path.equals("/getUserInfo")) json(ex, s.userInfo(p));
		else if (path.equals("/completeUserInfo")) json(ex, s.completeUserInfo(p));
		else if (path.equals("/modifyIdInfos")) json(ex, s.modifyIdInfos(p));
		else if (path.equals("/kefu/submitQuestion")) json(ex, s.submitQuestion(p));
		else if (path.equals("/getInfoByMac")) json(ex, s.accountsByMac(p));
		else if (path.equals("/getGameInfo")) json(ex, s.games(p));
		else if (path.equals("/gameActivate")) json(ex, s.activate(p));
		// pay server (http://mpay.example/...), read with DefaultHttpClient
		else if (path.equals("/configSDKCharging.do") && "gameRatio".equals(method)) json(ex, s.gameRatio(p));
		else if (path.equals("/shortMessageChargingAction.do") && "charging".equals(method)) json(ex, s.smsOrder(p));
		else if (path.equals("/queryChargingResult.do") && "query".equals(method)) chargeHistory(ex, p);
		// the fixed address the code names (find-password code check; logout never calls it)
		else if (host.equals("192.168.41.82") && path.equals("/")) json(ex, s.checkCode(p));
		// games' icons and download files
		else if (path.startsWith("/images/") && path.endsWith(".png")) image(ex, path);
		else if (path.startsWith("/download/")) download(ex, path);
		// web pages shown in the SDK's web views
		else if (path.equals("/turnModifyPage.do")) page(ex, "找回密码", "<p>已绑定手机的通行证，可在登录界面点“忘记密码”，用短信验证码重设密码。</p>");
		else if (path.equals("/")) page(ex, host.startsWith("bbs.") ? "玩家论坛" : "官方首页", "<p>" + host + "</p>");
		else send(ex, 404, "text/plain", ("not found: " + host + path).getBytes(StandardCharsets.US_ASCII), null);
	}

	/** Charge history keeps its page position in a session the client carries as JSESSIONID. */
	private static void chargeHistory(HttpExchange ex, Map<String, String> p) throws IOException {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		String session = null;
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				if (c.trim().startsWith("JSESSIONID=")) session = c.trim().substring("JSESSIONID=".length());
			}
		}
		String[] answer = STORE.chargeHistory(p, session);
		byte[] out = answer[0].getBytes(StandardCharsets.UTF_8);
		send(ex, 200, "text/plain;charset=utf-8", out, answer[1] == null ? null : "JSESSIONID=" + answer[1] + "; Path=/");
	}

	private static void image(HttpExchange ex, String path) throws IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(72, 72, java.awt.image.BufferedImage.TYPE_INT_RGB);
		int color = path.hashCode() | 0x404040; // one colour per game
		for (int x = 0; x < 72; x++) {
			for (int y = 0; y < 72; y++) img.setRGB(x, y, color);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", png);
		send(ex, 200, "image/png", png.toByteArray(), null);
	}

	private static void download(HttpExchange ex, String path) throws IOException {
		byte[] file = STORE.gameFile(path.substring("/download/".length()));
		if (file == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.US_ASCII), null);
		else send(ex, 200, "application/vnd.android.package-archive", file, null);
	}

	private static void page(HttpExchange ex, String title, String content) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + content + "</body></html>";
		send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
	}

	private static void json(HttpExchange ex, Object answer) throws IOException {
		send(ex, 200, "application/json;charset=utf-8", toJson(answer).getBytes(StandardCharsets.US_ASCII), null);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] out, String cookie) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) buf.write(b, 0, n);
		return buf.toByteArray();
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	/** URL-decodes as UTF-8; text that is not valid URL encoding is kept as it is. */
	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Small JSON writer (maps, lists, strings, numbers, null); non-ASCII is written as \\u escapes. */
	static String toJson(Object o) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, o);
		return sb.toString();
	}

	private static void writeJson(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				writeJson(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeJson(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			List<?> list = (List<?>) o;
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) sb.append(',');
				writeJson(sb, list.get(i));
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

	static final Random RANDOM = new Random();

	static List<Object> list() {
		return new ArrayList<Object>();
	}
}
