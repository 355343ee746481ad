/*
 * Stand-in for the SDK's login, pay and service servers, which cannot be had here:
 * the in-memory data of StandInServer (accounts, phones, SMS codes, user info, questions, games,
 * orders) with small seed data, and the work behind each endpoint. Each method takes the request's
 * parameters and returns the answer its caller parses, with the caller's result codes.
 */
package com.taldatec.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

	// result codes, as the dialogs name them
	static final int OK = 1;
	static final int OK_PASSWORD = 104;           // ConnectThread: password changed
	static final int PARAMETER_ILLEGAL = -100;
	static final int BIND_OVER_LIMIT = -6;        // phone bound to too many accounts
	static final int NO_BOUND_PHONE_FOR_CODE = 0; // GetMessageVerificationCode: account has no phone
	static final int SEND_OVER_LIMIT = 911;
	static final int ACCOUNT_ILLEGAL = -1202;
	static final int MOBILE_ILLEGAL = -1302;
	static final int CODE_WRONG = -1303;
	static final int ACCOUNT_BOUND = -1304;       // the account already has a phone
	static final int NO_BOUND_PHONE = -1307;
	static final int PASSWORD_WRONG = -1402;
	static final int ACCOUNT_NOT_EXIST = -1406;
	static final int ACCOUNT_EXISTS = -1407;

	static final int MAX_ACCOUNTS_PER_PHONE = 3;
	static final int MAX_CODES_PER_PHONE = 10;   // codes sent to a phone without one being used
	static final int GAMES_PAGE = 3;
	static final int ORDERS_PAGE = 5;

	static class Account {
		String name, password, phone;
		final Map<String, String> info = new HashMap<String, String>(); // user info and anti-addiction data
		Account(String name, String password) {
			this.name = name;
			this.password = password;
		}
	}

	static class Order {
		final String id, account, gameId, money, state; // state "0" failed, "1" paid
		Order(String id, String account, String gameId, String money, String state) {
			this.id = id;
			this.account = account;
			this.gameId = gameId;
			this.money = money;
			this.state = state;
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, List<String>> devices = new HashMap<String, List<String>>(); // device id -> accounts
	private final Map<String, String> codes = new HashMap<String, String>();    // phone or account -> last code
	private final Map<String, Integer> codeCount = new HashMap<String, Integer>();
	private final Map<String, String> appKeys = new HashMap<String, String>();  // game id -> app key
	private final Map<String, Integer> ratios = new HashMap<String, Integer>(); // game id -> SMS ratio
	private final List<Map<String, Object>> games = new ArrayList<Map<String, Object>>();
	private final List<Order> orders = new ArrayList<Order>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>(); // JSESSIONID -> next order index
	private final List<Map<String, String>> questions = new ArrayList<Map<String, String>>();
	private int activations, orderSeq = 1000;

	/**
	 * Accounts the seed says were used on a device the stand-in has not seen yet. Utils.id gives
	 * ANDROID_ID, which Robolectric leaves unset, so the id is a fresh UUID on each new device:
	 * getInfoByMac answers these for any id without its own record.
	 */
	private final List<String> seedDeviceAccounts = new ArrayList<String>();

	Store() {
		Account a = new Account("lktest01", "123456");
		a.phone = "13800138000";
		accounts.put(a.name, a);
		Account b = new Account("lktest02", "654321");
		b.info.put("realName", "李四");
		b.info.put("idCode", "110101199003071234");
		b.info.put("gender", "2");
		b.info.put("birthday", "1990-03-07 00:00:00");
		b.info.put("country", "中国");
		b.info.put("province", "北京");
		b.info.put("postCode", "100080");
		b.info.put("address", "北京市海淀区中关村大街1号");
		b.info.put("qq", "10001");
		accounts.put(b.name, b);
		seedDeviceAccounts.add("lktest01");
		seedDeviceAccounts.add("lktest02");

		appKeys.put("1001", "lkdemokey");
		ratios.put("1001", 10);
		String[] money = { "10", "20", "5", "50", "10", "30", "100" };
		for (int i = 0; i < money.length; i++) {
			orders.add(new Order("LK2024" + (1001 + i), "lktest01", "1001", money[i], i == 2 ? "0" : "1"));
		}

		addGame("game1", "三国争霸", "火星游戏", "1.2.0", "25.3M", "经典三国策略，招募名将，征战天下。", "2024-01-15");
		addGame("game2", "仙剑奇缘", "云端互娱", "2.0.1", "48.6M", "唯美仙侠角色扮演。", "2024-02-20");
		addGame("game3", "疯狂赛车", "极速工作室", "1.0.5", "31.0M", "指尖竞速，漂移过弯。", "2024-03-08");
		addGame("game4", "萌宠消消乐", "快乐方块", "3.1.0", "12.4M", "轻松休闲三消。", "2024-04-01");
		addGame("game5", "星际远征", "银河网络", "1.5.2", "60.2M", "太空策略与舰队对战。", "2024-05-12");
	}

	private void addGame(String id, String name, String company, String version, String size, String desc, String date) {
		Map<String, Object> g = new LinkedHashMap<String, Object>();
		g.put("gameName", StandInServer.encode(name));
		g.put("gameCompany", StandInServer.encode(company));
		g.put("currentVersion", version);
		g.put("gameSize", size);
		g.put("gameDesc", desc);
		g.put("releaseDate", date);
		g.put("gamePic", StandInServer.encode("/images/" + id + ".png"));
		g.put("downUrl", StandInServer.encode("http://dl.vendor.example/download/" + id + ".apk"));
		games.add(g);
	}

	// ---- helpers ----

	private static Map<String, Object> code(int resultCode) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("resultCode", resultCode);
		return m;
	}

	private static String param(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	/** Fields the caller URL-encodes itself: decoded once more (the query was decoded already). */
	private static String text(Map<String, String> p, String key) {
		return StandInServer.decode(param(p, key));
	}

	private Account account(Map<String, String> p) {
		return accounts.get(param(p, "passportName").toLowerCase());
	}

	private static boolean validName(String name) {
		return name.matches("[a-z0-9_]{6,30}");
	}

	private static boolean validPassword(String pw) {
		return pw.length() >= 6 && pw.length() <= 20 && !pw.matches(".*\\s.*");
	}

	private static boolean validPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	private int accountsOnPhone(String phone) {
		int n = 0;
		for (Account a : accounts.values()) {
			if (phone.equals(a.phone)) n++;
		}
		return n;
	}

	private void seenOn(String device, String account) {
		if (device.isEmpty()) return;
		List<String> seen = devices.get(device);
		if (seen == null) devices.put(device, seen = new ArrayList<String>());
		seen.remove(account);
		seen.add(0, account);
	}

	/** "Sends" a code by SMS: prints the text as the gateway would deliver it and keeps the code. */
	private int sendCode(String phone, String account) {
		Integer sent = codeCount.get(phone);
		if (sent != null && sent >= MAX_CODES_PER_PHONE) return SEND_OVER_LIMIT;
		codeCount.put(phone, sent == null ? 1 : sent + 1);
		String c = String.valueOf(100000 + StandInServer.RANDOM.nextInt(900000));
		codes.put(phone, c);
		if (account != null) codes.put(account, c);
		System.out.println("[SMS to " + phone + "] 您的验证码是" + c + "[示例游戏]，请在5分钟内输入。");
		return OK;
	}

	private boolean codeMatches(String key, String given) {
		return !given.isEmpty() && given.equals(codes.get(key));
	}

	private void useCode(String phone, String account) {
		codeCount.remove(phone);
		codes.remove(phone);
		if (account != null) codes.remove(account);
	}

	synchronized String lastCode(String phoneOrAccount) {
		String key = phoneOrAccount == null ? "" : phoneOrAccount.trim();
		String c = codes.get(key);
		return c != null ? c : codes.get(key.toLowerCase());
	}

	// ---- login server ----

	/** userLogin: passportName, password, userMAC -> {resultCode, token}. */
	synchronized Map<String, Object> login(Map<String, String> p) {
		String name = param(p, "passportName").toLowerCase();
		if (name.isEmpty() || !(validName(name) || validPhone(name))) return code(ACCOUNT_ILLEGAL);
		Account a = accounts.get(name);
		if (a == null) return code(ACCOUNT_NOT_EXIST);
		if (!a.password.equals(p.get("password"))) return code(PASSWORD_WRONG);
		String token = Long.toHexString(StandInServer.RANDOM.nextLong() & Long.MAX_VALUE);
		seenOn(param(p, "userMAC"), a.name);
		Map<String, Object> m = code(OK);
		m.put("token", token);
		m.put("passportName", a.name);
		return m;
	}

	/** userRegister: passportName, password, userMAC -> resultCode (-1407 taken, -100 illegal). */
	synchronized Map<String, Object> register(Map<String, String> p) {
		String name = param(p, "passportName").toLowerCase();
		String pw = p.get("password") == null ? "" : p.get("password");
		if (!(validName(name) || validPhone(name)) || !validPassword(pw)) return code(PARAMETER_ILLEGAL);
		if (accounts.containsKey(name)) return code(ACCOUNT_EXISTS);
		accounts.put(name, new Account(name, pw));
		seenOn(param(p, "userMAC"), name);
		Map<String, Object> m = code(OK);
		m.put("passportName", name);
		return m;
	}

	/** randomUser: a free account name and a password (Base64), not yet registered. */
	synchronized Map<String, Object> randomUser() {
		String name;
		do {
			name = "lk" + (10000000 + StandInServer.RANDOM.nextInt(90000000));
		} while (accounts.containsKey(name));
		String chars = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder pw = new StringBuilder();
		for (int i = 0; i < 8; i++) pw.append(chars.charAt(StandInServer.RANDOM.nextInt(chars.length())));
		Map<String, Object> m = code(OK);
		m.put("passportName", name);
		m.put("passportPwd", Base64.getEncoder().encodeToString(pw.toString().getBytes(StandardCharsets.UTF_8)));
		return m;
	}

	/** sendMsgForUserReg: phoneNum -> resultCode (-1302 bad number, -1407 already an account, 911). */
	synchronized Map<String, Object> sendRegisterCode(Map<String, String> p) {
		String phone = param(p, "phoneNum");
		if (!validPhone(phone)) return code(MOBILE_ILLEGAL);
		if (accounts.containsKey(phone)) return code(ACCOUNT_EXISTS);
		return code(sendCode(phone, null));
	}

	/** userRegForPhone: phoneNum, password, valiCode, userMAC: the phone number becomes the account. */
	synchronized Map<String, Object> phoneRegister(Map<String, String> p) {
		String phone = param(p, "phoneNum");
		String pw = p.get("password") == null ? "" : p.get("password");
		if (!validPhone(phone)) return code(MOBILE_ILLEGAL);
		if (!validPassword(pw)) return code(PARAMETER_ILLEGAL);
		if (accounts.containsKey(phone)) return code(ACCOUNT_EXISTS);
		if (!codeMatches(phone, param(p, "valiCode"))) return code(CODE_WRONG);
		useCode(phone, null);
		Account a = new Account(phone, pw);
		a.phone = phone;
		accounts.put(phone, a);
		seenOn(param(p, "userMAC"), phone);
		Map<String, Object> m = code(OK);
		m.put("passportName", phone);
		return m;
	}

	/** Common checks of the bind calls: account, password, phone number, phone limits. 0 when all pass. */
	private int bindCheck(Account a, Map<String, String> p, String phone) {
		if (param(p, "passportName").isEmpty() || phone.isEmpty()) return PARAMETER_ILLEGAL;
		if (a == null) return ACCOUNT_NOT_EXIST;
		if (!a.password.equals(p.get("password"))) return PASSWORD_WRONG;
		if (!validPhone(phone)) return MOBILE_ILLEGAL;
		if (a.phone != null) return ACCOUNT_BOUND;
		if (accountsOnPhone(phone) >= MAX_ACCOUNTS_PER_PHONE) return BIND_OVER_LIMIT;
		return 0;
	}

	/** bindUserSendMessage: passportName, password, phoneNum -> resultCode. */
	synchronized Map<String, Object> sendBindCode(Map<String, String> p) {
		Account a = account(p);
		String phone = param(p, "phoneNum");
		int check = bindCheck(a, p, phone);
		return code(check != 0 ? check : sendCode(phone, a.name));
	}

	/** bindPhoneForUser: passportName, password, phoneNum, valiCode -> resultCode. */
	synchronized Map<String, Object> bindPhone(Map<String, String> p) {
		Account a = account(p);
		String phone = param(p, "phoneNum");
		int check = bindCheck(a, p, phone);
		if (check != 0) return code(check);
		if (!codeMatches(phone, param(p, "valiCode"))) return code(CODE_WRONG);
		useCode(phone, a.name);
		a.phone = phone;
		return code(OK);
	}

	/** isBindPhoneNum: passportName -> -1304 when a phone is bound, -1307 when not (as LKSdkPlatform reads it). */
	synchronized Map<String, Object> isBound(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return code(ACCOUNT_NOT_EXIST);
		return code(a.phone != null ? ACCOUNT_BOUND : NO_BOUND_PHONE);
	}

	/**
	 * sendMsgForModifyUserPwd: passportName (phoneNum is a fixed placeholder in the caller and is
	 * not used): the code goes to the account's bound phone. 0 when no phone is bound.
	 */
	synchronized Map<String, Object> sendPasswordCode(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return code(ACCOUNT_NOT_EXIST);
		if (a.phone == null) return code(NO_BOUND_PHONE_FOR_CODE);
		return code(sendCode(a.phone, a.name));
	}

	/** http://192.168.41.82/: passportName, valiCode: checks the find-password code (its answer is not read). */
	synchronized Map<String, Object> checkCode(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return code(ACCOUNT_NOT_EXIST);
		return code(codeMatches(a.name, param(p, "valiCode")) ? OK : CODE_WRONG);
	}

	/** phoneModifyUserPWD: passportName, newPW, phoneValiCode -> 104, -100, -1406, -1307, -1303. */
	synchronized Map<String, Object> resetPassword(Map<String, String> p) {
		Account a = account(p);
		String pw = p.get("newPW") == null ? "" : p.get("newPW");
		if (!validPassword(pw)) return code(PARAMETER_ILLEGAL);
		if (a == null) return code(ACCOUNT_NOT_EXIST);
		if (a.phone == null) return code(NO_BOUND_PHONE);
		if (!codeMatches(a.name, param(p, "phoneValiCode"))) return code(CODE_WRONG);
		useCode(a.phone, a.name);
		a.password = pw;
		return code(OK_PASSWORD);
	}

	/** directModifyUserPWD: passportName, originalPW, newPW -> 104, -100, -1406, -1402. */
	synchronized Map<String, Object> modifyPassword(Map<String, String> p) {
		Account a = account(p);
		String pw = p.get("newPW") == null ? "" : p.get("newPW");
		if (!validPassword(pw)) return code(PARAMETER_ILLEGAL);
		if (a == null) return code(ACCOUNT_NOT_EXIST);
		if (!a.password.equals(p.get("originalPW"))) return code(PASSWORD_WRONG);
		a.password = pw;
		return code(OK_PASSWORD);
	}

	/** getUserInfo: passportName, password -> {resultCode, passport:{realName, idCode, ...}}; unset fields are null. */
	synchronized Map<String, Object> userInfo(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return code(ACCOUNT_NOT_EXIST);
		if (!a.password.equals(p.get("password"))) return code(PASSWORD_WRONG);
		Map<String, Object> passport = new LinkedHashMap<String, Object>();
		passport.put("passportName", a.name);
		passport.put("realName", encoded(a, "realName"));
		passport.put("idCode", a.info.get("idCode"));
		passport.put("gender", a.info.get("gender"));
		passport.put("birthday", a.info.get("birthday"));
		passport.put("country", encoded(a, "country"));
		passport.put("province", encoded(a, "province"));
		passport.put("postCode", a.info.get("postCode"));
		passport.put("address", encoded(a, "address"));
		passport.put("QQ", a.info.get("qq"));
		passport.put("IM", a.info.get("msn"));
		passport.put("mobile", a.phone);
		Map<String, Object> m = code(OK);
		m.put("passport", passport);
		return m;
	}

	private static String encoded(Account a, String key) {
		String v = a.info.get(key);
		return v == null ? null : StandInServer.encode(v);
	}

	/** completeUserInfo: passportName, password, realName, idCode (18), gender, birthday, ... -> resultCode. */
	synchronized Map<String, Object> completeUserInfo(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return code(ACCOUNT_NOT_EXIST);
		if (!a.password.equals(p.get("password"))) return code(PASSWORD_WRONG);
		String realName = text(p, "realName"), idCode = param(p, "idCode");
		String[] day = param(p, "birthday").split("-");
		if (realName.isEmpty() || idCode.length() != 18 || day.length != 3) return code(PARAMETER_ILLEGAL);
		try {
			a.info.put("birthday", String.format("%04d-%02d-%02d 00:00:00",
					Integer.parseInt(day[0]), Integer.parseInt(day[1]), Integer.parseInt(day[2])));
		} catch (NumberFormatException e) {
			return code(PARAMETER_ILLEGAL);
		}
		a.info.put("realName", realName);
		a.info.put("idCode", idCode);
		a.info.put("gender", param(p, "gender"));
		for (String k : new String[] { "country", "province", "city", "address" }) a.info.put(k, text(p, k));
		for (String k : new String[] { "postCode", "telephone", "mobile", "msn", "qq" }) a.info.put(k, param(p, k));
		return code(OK);
	}

	/** modifyIdInfos (anti-addiction): passportName, password, realName, idCode (18) -> resultCode. */
	synchronized Map<String, Object> modifyIdInfos(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return code(ACCOUNT_NOT_EXIST);
		if (!a.password.equals(p.get("password"))) return code(PASSWORD_WRONG);
		String realName = text(p, "realName");
		String id = param(p, "idCode");
		if (realName.isEmpty() || !id.matches("\\d{17}[\\dXx]")) return code(PARAMETER_ILLEGAL);
		a.info.put("realName", realName);
		a.info.put("idCode", id.toUpperCase());
		return code(OK);
	}

	/** kefu/submitQuestion: playerAccount, questionTypeId, questionType, questionText, ... -> {result:"1"|"0"}. */
	synchronized Map<String, Object> submitQuestion(Map<String, String> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		String account = text(p, "playerAccount").toLowerCase();
		if (!accounts.containsKey(account) || text(p, "questionType").isEmpty() || text(p, "questionText").isEmpty()) {
			m.put("result", "0");
			return m;
		}
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String k : new String[] { "playerAccount", "questionTypeId", "questionType", "questionText",
				"gameId", "gameServer", "gameRole", "playerId" }) q.put(k, text(p, k));
		questions.add(q);
		m.put("result", "1");
		m.put("questionId", questions.size());
		return m;
	}

	synchronized Map<String, String> lastQuestion() {
		return questions.isEmpty() ? null : questions.get(questions.size() - 1);
	}

	/**
	 * getInfoByMac: mac -> {result_code:1, passport:"a,b"}: the accounts that logged in or registered
	 * with that device id (latest first), the seed accounts for a device not seen yet; result_code 0
	 * when there is no mac.
	 */
	synchronized Map<String, Object> accountsByMac(Map<String, String> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		List<String> seen = devices.containsKey(param(p, "mac")) ? devices.get(param(p, "mac")) : seedDeviceAccounts;
		if (param(p, "mac").isEmpty() || seen.isEmpty()) {
			m.put("result_code", 0);
			m.put("passport", "");
		} else {
			m.put("result_code", OK);
			m.put("passport", String.join(",", seen));
		}
		return m;
	}

	/** getGameInfo: [offset] (page number, from 0) -> {resultCode, result:[game...]} with GAMES_PAGE games a page. */
	synchronized Map<String, Object> games(Map<String, String> p) {
		int page = 0;
		try {
			page = Math.max(0, Integer.parseInt(param(p, "offset")));
		} catch (NumberFormatException e) {
		}
		List<Object> result = StandInServer.list();
		for (int i = page * GAMES_PAGE; i < games.size() && i < (page + 1) * GAMES_PAGE; i++) result.add(games.get(i));
		Map<String, Object> m = code(OK);
		m.put("result", result);
		return m;
	}

	byte[] gameFile(String file) {
		if (!file.matches("game\\d+\\.apk")) return null;
		int n = Integer.parseInt(file.replaceAll("\\D", ""));
		if (n < 1 || n > games.size()) return null;
		byte[] apk = new byte[64 * 1024];
		for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + n);
		apk[0] = 'P';
		apk[1] = 'K';
		return apk;
	}

	/** gameActivate: counts the activation. */
	synchronized Map<String, Object> activate(Map<String, String> p) {
		activations++;
		return code(OK);
	}

	// ---- pay server ----

	/**
	 * The pay calls carry key = Base64(com.lk.sdk.Utils.orderToken(ctx, gameId, time)), that is
	 * Base64(appId + "|" + time + "|" + MD5(appId + time + appKey)) in UTF-8, MD5 as 32 lowercase hex.
	 * The key must name the request's gameId and be signed with that game's app key.
	 */
	private boolean keyOk(String gameId, String key) {
		String appKey = appKeys.get(gameId);
		if (appKey == null || key.isEmpty()) return false;
		try {
			String[] parts = new String(Base64.getDecoder().decode(key), StandardCharsets.UTF_8).split("\\|");
			return parts.length == 3 && parts[0].equals(gameId) && parts[2].equals(md5(parts[0] + parts[1] + appKey));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> result(String result) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", result);
		return m;
	}

	/** gameRatio: gameId, channelId, key -> {result:"1:<ratio>"} or {result:"0:<reason>"}. */
	synchronized Map<String, Object> gameRatio(Map<String, String> p) {
		String game = param(p, "gameId");
		if (!keyOk(game, param(p, "key"))) return result("0:key error");
		if (!"32".equals(param(p, "channelId"))) return result("0:no such channel");
		return result("1:" + ratios.get(game));
	}

	/** SMS order: gameId, gatewayId, chargeMoney, passportName, key -> {result:"1:<orderId>@<money>"} or "0:...". */
	synchronized Map<String, Object> smsOrder(Map<String, String> p) {
		String game = param(p, "gameId");
		if (!keyOk(game, param(p, "key"))) return result("0:key error");
		Account a = account(p);
		if (a == null) return result("0:no such account");
		int money;
		try {
			money = Integer.parseInt(param(p, "chargeMoney"));
		} catch (NumberFormatException e) {
			return result("0:bad money");
		}
		if (money <= 0 || param(p, "gatewayId").isEmpty()) return result("0:bad order");
		String id = "LK" + game + (++orderSeq);
		// the SMS billing answers unpaid, so the order stays unpaid ("0") in the history
		orders.add(new Order(id, a.name, game, String.valueOf(money), "0"));
		return result("1:" + id + "@" + money);
	}

	/**
	 * queryChargingResult: passportName, gameId, pageIndex ("begin" | "next"), key; the page position
	 * lives in the JSESSIONID session. Answers {0: text, 1: new session id or null}: the text is
	 * {result:[{deal_state, charge_detail_id, charge_money}]} or "0:<reason>".
	 */
	synchronized String[] chargeHistory(Map<String, String> p, String session) {
		String game = param(p, "gameId");
		if (!keyOk(game, param(p, "key"))) return new String[] { "0:key error", null };
		String newSession = null;
		int from;
		if ("next".equals(param(p, "pageIndex"))) {
			if (session == null || !sessions.containsKey(session)) return new String[] { "0:no session", null };
			from = sessions.get(session);
		} else {
			from = 0;
			if (session == null || !sessions.containsKey(session)) {
				session = newSession = Long.toHexString(StandInServer.RANDOM.nextLong() & Long.MAX_VALUE).toUpperCase();
			}
		}
		String name = param(p, "passportName").toLowerCase();
		List<Order> mine = new ArrayList<Order>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.account.equals(name) && o.gameId.equals(game)) mine.add(o);
		}
		List<Object> page = StandInServer.list();
		for (int i = from; i < mine.size() && i < from + ORDERS_PAGE; i++) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("deal_state", mine.get(i).state);
			r.put("charge_detail_id", mine.get(i).id);
			r.put("charge_money", mine.get(i).money);
			page.add(r);
		}
		sessions.put(session, Math.min(mine.size(), from + ORDERS_PAGE));
		return new String[] { StandInServer.toJson(wrap(page)), newSession };
	}

	private static Map<String, Object> wrap(List<Object> page) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", page);
		return m;
	}
}
