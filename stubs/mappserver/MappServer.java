/*
 * Stand-in for the app's server (MappServer, POST /MappServer/servlet/Service) for tests and local
 * runs; it is not the real service. It speaks both framings of the app's clients: the header padded
 * to 192 characters, then with "version=" the AES encrypted Base64 body (CryptoUtils) or with
 * "ver=" the plain JSON body (SystemTask). Answers are computed from the request and from the small
 * data files in stubs/mappserver/data (system property mappserver.data overrides the folder).
 * It keeps in memory: an appUserId per IMSI, the carrier codes it issued, the numbers bound per
 * IMSI, every request it read (uploads included), the files it serves by GET (with
 * Range), the held version and whether orders succeed (never, unless a test calls setOrderSucceeds).
 * Error codes: 0 ok, 1001 unreadable request, 1002 bad sign, 1003 unknown method, 1004 bad or missing
 * parameter, 2001 not ordered, 2002 wrong verification code or service password.
 */
package mappserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class MappServer {

	public static final String SERVICE_PATH = "/MappServer/servlet/Service";
	public static final long OK = 0, BAD_REQUEST = 1001, BAD_SIGN = 1002, UNKNOWN_METHOD = 1003,
			BAD_PARAM = 1004, NOT_ORDERED = 2001, BAD_CODE = 2002;
	/** The methods whose requests are uploads. */
	public static final List<String> UPLOADS = Arrays.asList("pickData", "report", "dataPick");

	private static final String IV = "Happy Holidays  ";
	private static final String[] CHALLENGE_WORDS = { "CHALLENGE_0", "CHALLENGE_1", "CHALLENGE_2", "CHALLENGE_3",
			"CHALLENGE_4", "CHALLENGE_5", "CHALLENGE_6", "CHALLENGE_7", "CHALLENGE_8", "CHALLENGE_9" };
	private static final float MB = 1024f * 1024f;
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final File dataDir;
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private String baseUrl;
	private JsonNode areas, templates, products, settings, discovery, apps;

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<JsonNode> requests = new ArrayList<JsonNode>(); // {"method": m, "body": json}
	private final Map<String, String> userIds = new HashMap<String, String>(); // imsi -> appUserId
	private final Map<String, String> codes = new HashMap<String, String>(); // number -> issued code
	private final Map<String, String> passwords = new HashMap<String, String>(); // number -> service password
	private final Map<String, String> bound = new HashMap<String, String>(); // imsi -> bound number
	private int nextUserId = 100001, nextOrderId = 1;
	private boolean orderSucceeds;
	private ObjectNode version;

	/** A request the server turns down: code and errorMsg of the answer. */
	private static class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final long code;

		Fail(long code, String message) {
			super(message);
			this.code = code;
		}
	}

	public MappServer() {
		this(new File(System.getProperty("mappserver.data", "stubs/mappserver/data")));
	}

	public MappServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Listens on 127.0.0.1 at a port the OS picks and returns it. */
	public synchronized int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			areas = load("areas.json");
			templates = load("sms_templates.json");
			products = load("products.json");
			settings = load("settings.json");
			discovery = load("discovery.json");
			apps = load("apps.json");
			version = (ObjectNode) settings.get("version");
		} catch (IOException e) {
			stop();
			throw e;
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		return getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** http://127.0.0.1:PORT, the root of the files served by GET. */
	public String getBaseUrl() {
		return baseUrl;
	}

	/** The value for the system property sjb.server.url. */
	public String getServiceUrl() {
		return baseUrl + SERVICE_PATH;
	}

	/** Serves data at GET path (e.g. "/files/update.apk", settings.json's apkPath). */
	public synchronized void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	/** The bodies of the requests of the method (null: of all methods) the server read, oldest first. */
	public synchronized List<JsonNode> getRequests(String method) {
		List<JsonNode> list = new ArrayList<JsonNode>();
		for (JsonNode request : requests) {
			if (method == null || method.equals(request.get("method").asText())) {
				list.add(request.get("body"));
			}
		}
		return list;
	}

	/** The uploads (pickData, report, dataPick) as {"method": m, "body": json}, oldest first. */
	public synchronized List<JsonNode> getUploads() {
		List<JsonNode> list = new ArrayList<JsonNode>();
		for (JsonNode request : requests) {
			if (UPLOADS.contains(request.get("method").asText())) {
				list.add(request);
			}
		}
		return list;
	}

	/** Stands for the carrier's billing: orders fail with NOT_ORDERED until this sets true. */
	public synchronized void setOrderSucceeds(boolean succeeds) {
		orderSucceeds = succeeds;
	}

	/** The version the server holds (versionUpdate answers with it); call after start(). */
	public synchronized void setVersion(int last, int min, int action, String description) {
		version.put("versionLast", last);
		version.put("versionMin", min);
		version.put("versionUpdateAction", action);
		version.put("versionDescription", description);
	}

	/** The last code carrierAuth issued for the number (what the user reads in the SMS), or null. */
	public synchronized String getIssuedCode(String number) {
		return codes.get(number);
	}

	/** The number bindCarrier bound to the IMSI, or null. */
	public synchronized String getBoundNumber(String imsi) {
		return bound.get(imsi);
	}

	/** The service password bindCarrier accepts for the number (none by default). */
	public synchronized void setServicePassword(String number, String password) {
		passwords.put(number, password);
	}

	private JsonNode load(String name) throws IOException {
		String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), UTF_8);
		return MAPPER.readTree(text.replace("${server}", baseUrl));
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("POST".equals(exchange.getRequestMethod()) && SERVICE_PATH.equals(path)) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = exchange.getRequestBody();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				String answer = service(new String(body.toByteArray(), UTF_8));
				send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(UTF_8));
			} else if ("GET".equals(exchange.getRequestMethod())) {
				download(exchange, path);
			} else {
				send(exchange, 405, "text/plain", new byte[0]);
			}
		} finally {
			exchange.close();
		}
	}

	private void download(HttpExchange exchange, String path) throws IOException {
		byte[] data;
		synchronized (this) {
			data = files.get(path);
		}
		if (data == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		int from = 0, to = data.length - 1, status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
		if (m.matches() && m.group(1).length() + m.group(2).length() > 0) {
			if (m.group(1).length() > 0) {
				from = Integer.parseInt(m.group(1));
				to = m.group(2).length() > 0 ? Math.min(to, Integer.parseInt(m.group(2))) : to;
			} else {
				from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
			}
			if (from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(exchange, 416, "text/plain", new byte[0]);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			status = 206;
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(exchange, status, "application/octet-stream", Arrays.copyOfRange(data, from, to + 1));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** One request as posted, to the answer text: encrypted for the new framing, plain for the old. */
	synchronized String service(String text) {
		Map<String, String> head = new HashMap<String, String>();
		for (String pair : text.substring(0, Math.min(192, text.length())).trim().split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				head.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		boolean encrypted = head.containsKey("version");
		String method = head.get("method"), timestamp = head.get("timestamp"), uuId = head.get("uuId");
		ObjectNode answer = MAPPER.createObjectNode();
		answer.put("errorCode", OK);
		answer.put("errorMsg", "成功");
		answer.put("interfaceName", method);
		try {
			String ver = head.get(encrypted ? "version" : "ver");
			if (method == null || timestamp == null || uuId == null || ver == null || text.length() <= 192) {
				throw new Fail(BAD_REQUEST, "请求格式错误");
			}
			UUID id = UUID.fromString(uuId);
			String sign = md5(head.get("appId") + ver + method + timestamp + uuId
					+ CHALLENGE_WORDS[(int) (Math.abs(id.getLeastSignificantBits()) % 10)]);
			if (!sign.equalsIgnoreCase(head.get("sign"))) {
				throw new Fail(BAD_SIGN, "签名错误");
			}
			String json = text.substring(192);
			if (encrypted) {
				byte[] key = key((int) (Math.abs(id.getMostSignificantBits()) % 10));
				json = new String(aes(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(json.trim())), UTF_8);
			}
			JsonNode q = MAPPER.readTree(json);
			if (q == null || !q.isObject()) {
				throw new Fail(BAD_REQUEST, "请求数据错误");
			}
			ObjectNode request = MAPPER.createObjectNode();
			request.put("method", method);
			request.put("body", q);
			requests.add(request);
			answer(method, q, answer);
		} catch (Fail f) {
			answer.put("errorCode", f.code);
			answer.put("errorMsg", f.getMessage());
		} catch (Exception e) {
			answer.put("errorCode", BAD_REQUEST);
			answer.put("errorMsg", "请求数据错误");
		}
		String out = answer.toString();
		if (encrypted) {
			try {
				byte[] key = key(Integer.parseInt(timestamp.substring(10)) % 10);
				return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, out.getBytes(UTF_8)));
			} catch (Exception e) {
				// no usable timestamp: a plain answer, which the client takes for an unreadable one
			}
		}
		return out;
	}

	private void answer(String method, JsonNode q, ObjectNode a) throws Fail {
		if ("login".equals(method)) {
			String imsi = need(q, "imsi");
			if (!userIds.containsKey(imsi)) {
				userIds.put(imsi, String.valueOf(nextUserId++));
			}
			a.put("appUserId", userIds.get(imsi));
			a.put("sessionId", UUID.randomUUID().toString());
			ObjectNode other = a.putObject("otherInfo");
			other.put("privonce", numberProvince(str(q, "mdn")));
			other.put("operator", areas.path("imsiOperators").path(imsi.substring(0, Math.min(5, imsi.length()))).asText());
		} else if ("versionUpdate".equals(method)) {
			need(q, "currentVersion");
			a.putAll(version);
			a.remove("apkPath");
			String apk = version.path("apkPath").asText();
			a.put("versionUpdateUrl", baseUrl + apk);
			a.put("appMD5", files.containsKey(apk) ? md5(files.get(apk)).toLowerCase() : "");
		} else if ("wallpaper".equals(method)) {
			String path = settings.path("wallpaperPath").asText();
			boolean fresh = files.containsKey(path) && !path.endsWith("/" + str(q, "id"));
			a.put("url", fresh ? baseUrl + path : "");
		} else if ("getSmsTemplate".equals(method)) {
			String op = operator(q, true), province = province(q, true);
			a.put("areaId", Integer.parseInt(op + province));
			a.put("band", q.path("band").asInt());
			a.put("versionDate", templates.path("versionDate").asText());
			ArrayNode list = a.putArray("templateSeqList");
			for (JsonNode t : byArea(templates, op, province)) {
				ObjectNode template = list.addObject();
				template.putAll((ObjectNode) t);
				template.put("regex", t.path("regex").isTextual() ? t.path("regex").asText() : t.path("regex").toString());
			}
		} else if ("getProductPackage2".equals(method)) {
			String date = products.path("versionDate").asText();
			JsonNode packages = byArea(products, operator(q, true), province(q, false));
			a.put("versionDate", date);
			ArrayNode list = a.putArray("productPackageList");
			if (str(q, "versionDate").compareTo(date) < 0) { // only what is newer than the client's
				list.addAll((ArrayNode) packages);
			}
		} else if ("getProductPackage".equals(method)) {
			productPackages(q, a);
		} else if (UPLOADS.contains(method)) {
			if ("pickData".equals(method) && !q.path("businessInfoList").isArray()) {
				throw new Fail(BAD_PARAM, "缺少参数businessInfoList");
			}
		} else if ("order".equals(method)) {
			String product = need(q, "productId");
			if (!orderSucceeds) {
				throw new Fail(NOT_ORDERED, "订购未成功：运营商未受理该业务");
			}
			String name = product;
			for (JsonNode p : byArea(products, operator(q, false), province(q, false))) {
				for (JsonNode info : p.path("productList")) {
					if (product.equals(info.path("productId").asText()) || product.equals(info.path("targetNum").asText())) {
						name = info.path("productName").asText();
					}
				}
			}
			a.put("orderId", String.format("%s%06d", new SimpleDateFormat("yyyyMMdd").format(new Date()), nextOrderId++));
			a.put("orderContent", "已受理订购：" + name);
		} else if ("carrierAuth".equals(method)) {
			String number = need(q, "userId");
			if (!number.matches("\\d{5,}")) {
				throw new Fail(BAD_PARAM, "号码错误");
			}
			codes.put(number, String.format("%06d", random.nextInt(1000000)));
			a.put("errorMsg", "验证码已发送");
		} else if ("bindCarrier".equals(method)) {
			String imsi = need(q, "imsi");
			JsonNode para = q.path("bindPara");
			String number = need(para, "serviceNum"), code = str(para, "code"), password = str(para, "password");
			boolean ok = code.length() > 0 ? code.equals(codes.get(number))
					: password.length() > 0 && password.equals(passwords.get(number));
			if (!ok) {
				throw new Fail(BAD_CODE, code.length() > 0 ? "验证码错误" : "服务密码错误");
			}
			codes.remove(number);
			bound.put(imsi, number);
		} else if ("bind".equals(method)) { // push binding: kept in the requests
			need(q, "bindingName");
			a.put("bindingType", q.path("bindingType").asInt());
		} else if ("getCalibrationData".equals(method)) {
			String user = need(q, "userId");
			ArrayNode list = a.putArray("dataList");
			for (JsonNode c : settings.path("calibration")) {
				float amount = c.path("dataAmount").asLong() * MB;
				float used = amount * (5 + hash(user + month(0) + c.path("itemName").asText()) % 90) / 100;
				ObjectNode item = dataItem(list.addObject(), c.path("itemName").asText(), c.path("type").asInt(), amount, used);
				dataItem(item.putArray("detail").addObject(), c.path("itemName").asText(), c.path("type").asInt(), amount, used);
			}
		} else if ("getMonthlyFee".equals(method)) {
			String user = need(q, "userId");
			a.put("custName", "用户" + user.substring(Math.max(0, user.length() - 4)));
			a.put("brand", settings.path("brands").path(operator(q, false)).asText());
			long fee = 0;
			ArrayNode list = a.putArray("billList");
			for (JsonNode b : settings.path("bill")) {
				long base = b.path("fee").asLong();
				long itemFee = base + hash(user + month(0) + b.path("itemName").asText()) % (base / 2 + 1);
				ObjectNode item = list.addObject();
				item.put("itemName", b.path("itemName").asText());
				item.put("fee", itemFee);
				fee += itemFee;
			}
			a.put("fee", fee);
			a.put("overage", 1000 + hash(user + "overage") % 20000);
		} else if ("getTrafficHistory".equals(method)) {
			trafficHistory(q, a);
		} else if ("queryPoints".equals(method)) {
			String user = need(q, "userId");
			int year = Calendar.getInstance().get(Calendar.YEAR);
			int begin = year(q, "beginYear", year), end = year(q, "endYear", year);
			if (end < begin || end - begin > 50) {
				throw new Fail(BAD_PARAM, "年份错误");
			}
			long points = 0;
			for (int y = begin; y <= end; y++) {
				points += 100 + hash(user + y) % 2000;
			}
			a.put("points", points);
		} else if ("discovery".equals(method)) {
			page(discovery, q.path("requestPage").asInt(), q.path("capacityPage").asInt(), a.putArray("contents"));
		} else if ("appSearch".equals(method)) {
			ArrayNode hits = MAPPER.createArrayNode();
			for (JsonNode app : apps) {
				if (app.path("appName").asText().contains(str(q, "keyWord"))) {
					hits.add(app);
				}
			}
			page(hits, q.path("requestPage").asInt() - 1, q.path("capacityPage").asInt(), a.putArray("listAppInfo"));
		} else if ("appRecommend".equals(method)) {
			long total = q.path("totalAmount").asLong(), left = total - q.path("useAmount").asLong();
			ArrayNode list = a.putArray("listAppInfo");
			for (JsonNode app : apps) {
				if (total <= 0 || app.path("appPackageRealSize").asLong() <= left) {
					list.add(app);
				}
			}
			a.put("title", "省流量应用");
			a.put("packageName", total <= 0 ? "" : String.format("本月剩余%.1fM", left / MB));
			a.put("packageDesc", String.format("%d个应用适合本月剩余流量", list.size()));
		} else {
			throw new Fail(UNKNOWN_METHOD, "未知接口：" + method);
		}
	}

	// Old product packages: the same data in the first shape, and the product that covers the
	// traffic over the total best (the smallest that covers it, else the largest).
	private void productPackages(JsonNode q, ObjectNode a) throws Fail {
		long need = q.path("useAmount").asLong() - q.path("totalAmount").asLong(), bestVolume = 0;
		ObjectNode best = null;
		ArrayNode list = a.putArray("productPackageList");
		int id = 0;
		for (JsonNode p : byArea(products, operator(q, true), province(q, false))) {
			ObjectNode pack = list.addObject();
			pack.put("productPackageId", ++id);
			pack.put("productPackageName", p.path("packageName").asText());
			pack.put("productPackageDesc", p.path("packageDesc").asText());
			pack.put("productPackageRemark", p.path("bottomTitle").asText());
			ArrayNode infos = pack.putArray("productPackageList");
			for (JsonNode p2 : p.path("productList")) {
				ObjectNode info = infos.addObject();
				for (String[] f : new String[][] { { "productId", "productId" }, { "productName", "productName" },
						{ "productPrice", "productPrice" }, { "productCommand", "productCommand" },
						{ "productPackageData", "productVolume" }, { "productRange", "productRange" },
						{ "productEffective", "effectivePeriod" }, { "productTransact", "immediateEffect" } }) {
					info.put(f[0], p2.path(f[1]).asText());
				}
				long volume = bytes(p2.path("productVolume").asText());
				if (best == null || (bestVolume < need ? volume > bestVolume : volume >= need && volume < bestVolume)) {
					best = info;
					bestVolume = volume;
				}
			}
		}
		if (best != null) {
			a.put("productRecommend", best);
		}
		a.put("versionDate", products.path("versionDate").asText());
	}

	// The traffic of each month from startTime to endTime ("yyyy-MM"; month 00 reads as December
	// of the year before) in MB, "month" unpadded as the history view matches it.
	private void trafficHistory(JsonNode q, ObjectNode a) throws Fail {
		String user = need(q, "userId");
		int start = monthIndex(str(q, "startTime")), end = monthIndex(str(q, "endTime"));
		if (start < 0 || end < start || end - start > 23) {
			throw new Fail(BAD_PARAM, "月份错误");
		}
		long total = 0;
		for (JsonNode c : settings.path("calibration")) {
			total += c.path("dataAmount").asLong();
		}
		ArrayNode list = a.putArray("trafficList");
		for (int i = start; i <= end; i++) {
			ObjectNode item = list.addObject();
			item.put("month", String.valueOf(i % 12 + 1));
			item.put("total", (double) total);
			item.put("used", hash(user + (i / 12) + "-" + (i % 12 + 1)) % (total * 10 + 1) / 10.0);
		}
	}

	// Months since the year 0 of "yyyy-MM", -1 for any other text.
	private static int monthIndex(String time) {
		Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})").matcher(time);
		return m.matches() ? Integer.parseInt(m.group(1)) * 12 + Integer.parseInt(m.group(2)) - 1 : -1;
	}

	private static ObjectNode dataItem(ObjectNode item, String name, int type, float amount, float used) {
		item.put("itemName", name);
		item.put("type", type);
		item.put("dataAmount", amount);
		item.put("dataUsed", used);
		item.put("dataRemain", amount - used);
		item.put("dataExceeded", 0f);
		return item;
	}

	private static void page(JsonNode all, int page, int capacity, ArrayNode out) throws Fail {
		if (page < 0 || capacity <= 0) {
			throw new Fail(BAD_PARAM, "分页参数错误");
		}
		for (int i = page * capacity; i < all.size() && i < (page + 1) * capacity; i++) {
			out.add(all.get(i));
		}
	}

	// The list of the area (operator code + province code) in data, else the operator's default.
	private static JsonNode byArea(JsonNode data, String operator, String province) {
		JsonNode list = data.path("areas").get(operator + province);
		list = list != null ? list : data.path("operators").get(operator);
		return list != null ? list : MAPPER.createArrayNode();
	}

	private String operator(JsonNode q, boolean required) throws Fail {
		return code(areas.path("operators"), str(q, "operators"), required, "运营商");
	}

	private String province(JsonNode q, boolean required) throws Fail {
		return code(areas.path("provinces"), str(q, "province"), required, "省份");
	}

	// A name or a code of the table, as its code.
	private static String code(JsonNode table, String value, boolean required, String what) throws Fail {
		if (table.has(value)) {
			return table.get(value).asText();
		}
		for (Iterator<JsonNode> it = table.getElements(); it.hasNext();) {
			if (it.next().asText().equals(value)) {
				return value;
			}
		}
		if (required) {
			throw new Fail(BAD_PARAM, what + "错误：" + value);
		}
		return "";
	}

	// The province of the longest number segment in areas.json that the number starts with.
	private String numberProvince(String mdn) {
		mdn = mdn.startsWith("+86") ? mdn.substring(3) : mdn;
		for (int i = mdn.length(); i > 0; i--) {
			if (areas.path("numberProvinces").has(mdn.substring(0, i))) {
				return areas.path("numberProvinces").get(mdn.substring(0, i)).asText();
			}
		}
		return areas.path("defaultProvince").asText();
	}

	private static String str(JsonNode q, String field) {
		JsonNode node = q.get(field);
		return node == null || node.isNull() ? "" : node.asText();
	}

	private static String need(JsonNode q, String field) throws Fail {
		String value = str(q, field);
		if (value.length() == 0) {
			throw new Fail(BAD_PARAM, "缺少参数" + field);
		}
		return value;
	}

	private static int year(JsonNode q, String field, int otherwise) throws Fail {
		String value = str(q, field);
		if (!value.matches("\\d{0,4}")) {
			throw new Fail(BAD_PARAM, "年份错误");
		}
		return value.length() == 0 ? otherwise : Integer.parseInt(value);
	}

	private static String month(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, offset);
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}

	// A stable non-negative number per text (the per-user figures).
	private static long hash(String s) {
		return Long.parseLong(md5(s).substring(0, 15), 16);
	}

	// "100M", "1G", "500K" in bytes.
	private static long bytes(String volume) {
		Matcher m = Pattern.compile("([\\d.]+)\\s*([KMG]?)", Pattern.CASE_INSENSITIVE).matcher(volume);
		if (!m.find()) {
			return 0;
		}
		String unit = m.group(2).toUpperCase();
		return (long) (Double.parseDouble(m.group(1)) * ("G".equals(unit) ? 1L << 30 : "K".equals(unit) ? 1L << 10 : 1L << 20));
	}

	// The key rule of CryptoUtils.getCryptKey: the upper hex of MD5(challenge), last 16 characters.
	private static byte[] key(int index) {
		return md5(CHALLENGE_WORDS[index]).substring(16).getBytes(UTF_8);
	}

	private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV.getBytes(UTF_8)));
		return cipher.doFinal(data);
	}

	private static String md5(String text) {
		return md5(text.getBytes(UTF_8));
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02X", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
