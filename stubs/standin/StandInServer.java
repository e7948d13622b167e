/*
 * Stand-in for the servers the app calls (www/news.vendor.example, ms.appmarket.example, the image
 * hosts, apps.example, the XML protocol endpoint and the update check). It serves every path
 * from the data file stubs/standin/data.json and the files in stubs/standin/files, answering
 * requests sent to it directly or through it as an HTTP proxy (absolute URLs), and HTTPS requests
 * through it as an HTTPS proxy (CONNECT), with a certificate for apps.example made on first use.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {
	private static final String DIR = "stubs/standin/";
	private static final String PASS = "standin";
	private static SSLContext sTls;
	private final HttpServer mServer;
	private final HttpsServer mTls;
	private final ServerSocket mTunnel;
	private final JSONObject mData;
	/** Followed topic ids and restaurant ids per mobId. */
	private final Map<String, Set<Long>> mTopicFollows = new HashMap<String, Set<Long>>();
	private final Map<String, Set<String>> mRestaurantFollows = new HashMap<String, Set<String>>();
	/** Reported food names per barcode, advice texts, download clicks per app id. */
	public final Map<String, String> reportedBarCodes = new LinkedHashMap<String, String>();
	public final List<String> advice = new ArrayList<String>();
	public final Map<String, Integer> clicks = new HashMap<String, Integer>();
	/** Every path asked for, with its query, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private int mOrderNumbers = 0;

	private StandInServer() throws IOException, JSONException, GeneralSecurityException {
		mData = new JSONObject(new String(Files.readAllBytes(new File(DIR + "data.json").toPath()),
				"UTF-8"));
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this);
		mServer.start();
		mTls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mTls.setHttpsConfigurator(new HttpsConfigurator(tls()));
		mTls.createContext("/", this);
		mTls.start();
		mTunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread tunnels = new Thread(new Runnable() {
			public void run() {
				tunnel();
			}
		}, "standin-tunnel");
		tunnels.setDaemon(true);
		tunnels.start();
	}

	/** Starts a server on free loopback ports. */
	public static StandInServer start() throws IOException, JSONException, GeneralSecurityException {
		return new StandInServer();
	}

	/**
	 * Points the JVM's HTTP and HTTPS proxies and the XML protocol address at this server, and
	 * has HTTPS connections trust its certificate.
	 */
	public StandInServer routeAppHere() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(mTunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(sTls.getSocketFactory());
		System.setProperty("xml.protocol.url", "http://127.0.0.1:" + port()
				+ "/petasos/protocolExchange.do");
		return this;
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
		mTls.stop(0);
		try {
			mTunnel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** A key and certificate for apps.example, made once by the JDK's keytool; trusted by itself. */
	private static synchronized SSLContext tls() throws IOException, GeneralSecurityException {
		if (sTls == null) {
			File store = File.createTempFile("standin", ".p12");
			store.delete();
			try {
				new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-alias", "apps", "-keyalg", "EC", "-dname", "CN=apps.example", "-ext",
						"SAN=dns:apps.example", "-validity", "2", "-storetype", "PKCS12", "-keystore",
						store.getPath(), "-storepass", PASS).inheritIO().start().waitFor();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, PASS.toCharArray());
			} finally {
				store.delete();
			}
			KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			km.init(keys, PASS.toCharArray());
			TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tm.init(keys);
			sTls = SSLContext.getInstance("TLS");
			sTls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		}
		return sTls;
	}

	/** Answers each CONNECT as an HTTPS proxy does, and joins the connection to the TLS server. */
	private void tunnel() {
		while (true) {
			final Socket client;
			try {
				client = mTunnel.accept();
			} catch (IOException e) {
				return;
			}
			new Thread(new Runnable() {
				public void run() {
					// Unlike an HTTPS proxy, which connects to the host the CONNECT line names,
					// this stub never reads that target. Every tunnel is joined to this server's
					// own TLS port, whose certificate names only apps.example.
					try (Socket c = client; final Socket tls = new Socket(InetAddress.getLoopbackAddress(),
							mTls.getAddress().getPort())) {
						final InputStream in = c.getInputStream();
						// The CONNECT request ends with an empty line.
						for (int b, last = 0; (b = in.read()) != -1 && (last = last << 8 | b) != 0x0D0A0D0A;) {
						}
						c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
						new Thread(new Runnable() {
							public void run() {
								copy(in, tls);
							}
						}).start();
						copy(tls.getInputStream(), c);
					} catch (IOException e) {
						// The client went away.
					}
				}
			}).start();
		}
	}

	private static void copy(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// Either side closed.
		}
	}

	/** Publishes a newer (or older) version for the update check. */
	public synchronized void publishVersion(int versionCode, String versionName, String log)
			throws JSONException {
		mData.getJSONObject("update").put("versionCode", versionCode)
				.put("versionName", versionName).put("updateLog", log);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			// A request sent through this server as an HTTP proxy carries an absolute URL, and
			// only its path and query are used. Unlike a proxy, it never forwards to the named
			// host, so every host gets the same answer for the same path.
			String path = uri.getRawPath();
			Map<String, String> q = params(uri.getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				byte[] body = read(ex.getRequestBody());
				if (path.endsWith("protocolExchange.do")) {
					synchronized (this) {
						requests.add(path);
						send(ex, 200, "application/xml", protocol(new String(body, "UTF-8")).getBytes("UTF-8"));
					}
					return;
				}
				q.putAll(params(new String(body, "UTF-8")));
			}
			requests.add((ex instanceof HttpsExchange ? "https://" + ex.getRequestHeaders().getFirst("Host")
					: "") + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.equals("/get") || name.endsWith(".apk")) {
				File file = new File(DIR + "files/" + (name.endsWith(".apk") ? name : q.get("name")));
				if (!file.isFile() || file.getName().isEmpty()) {
					send(ex, 404, "text/plain", "not found".getBytes());
				} else {
					send(ex, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive"
							: "image/png", Files.readAllBytes(file.toPath()));
				}
				return;
			}
			JSONObject answer;
			synchronized (this) {
				answer = answer(path, name, q);
			}
			send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes());
		}
	}

	private JSONObject answer(String path, String name, Map<String, String> q) throws Exception {
		JSONObject r = new JSONObject().put("status", 0);
		int start = num(q.get("start"), 0), size = num(q.get("size"), 10);
		String mobId = q.get("mobId") != null ? q.get("mobId") : q.get("userId");
		if (path.startsWith("/shipin/mobile/Ajax/")) {
			if (name.equals("getHotTrace")) {
				return r.put("hottrace_list", page(topicList(), start, size));
			} else if (name.equals("getFocusTopics")) {
				JSONArray focus = new JSONArray();
				for (JSONObject t : topicList()) {
					if (focus.length() < 3 && t.optString("picUrl").length() > 0) {
						focus.put(t);
					}
				}
				return r.put("data", focus);
			} else if (name.equals("getTopicDetails")) {
				JSONObject t = topic(q.get("tid"));
				if (t == null) {
					return error("no such topic");
				}
				JSONObject d = new JSONObject(t.toString()).put("isSub",
						follows(mobId).contains(t.getLong("topicId")) ? 1 : 0);
				// the list's unix seconds become the date the detail shows, as its reports' times
				if (t.optString("time").matches("\\d+")) {
					SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
					day.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
					d.put("time", day.format(new Date(t.getLong("time") * 1000L)));
				}
				if (!d.has("content")) {
					d.put("content", t.optString("summary"));
				}
				JSONArray reports = new JSONArray();
				JSONArray ids = t.optJSONArray("report_ids");
				for (int i = 0; ids != null && i < ids.length(); i++) {
					JSONObject doc = find("docs", "docid", ids.getString(i));
					reports.put(new JSONObject().put("docId", doc.get("docid"))
							.put("title", doc.get("title")).put("time", doc.get("time"))
							.put("source", doc.get("source")).put("source_url", doc.get("url")));
				}
				return d.put("report_list", reports);
			} else if (name.equals("getContent")) {
				// reports, news items and topics; one without content answers it empty
				JSONObject doc = find("docs", "docid", q.get("docId"));
				doc = doc != null ? doc : find("news", "docId", q.get("docId"));
				doc = doc != null ? doc : find("topics", "docId", q.get("docId"));
				return doc == null ? error("no such document") : r.put("content", doc.optString("content"));
			} else if (name.equals("getFieldsNews")) {
				return r.put("news_list", page(newsOfType(num(q.get("type"), -1)), start, size));
			} else if (name.equals("getFieldsNewsInOnePage")) {
				JSONArray all = new JSONArray();
				for (int type = 0; type < 4; type++) {
					all.put(page(newsOfType(type), 0, 10));
				}
				return r.put("news_list", all);
			} else if (name.equals("soNews")) {
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject n : list("news")) {
					if (contains(n, q.get("q"), "title", "summary")) {
						found.add(n);
					}
				}
				return r.put("news_list", page(found, start, size));
			} else if (name.equals("getUnqualityFoodList")) {
				return r.put("food_list", page(foods(0, "", "", ""), start, size));
			} else if (name.equals("queryUnqualityFoodList")) {
				List<JSONObject> found = foods(num(q.get("co"), 0), q.get("q"), q.get("cat1"), q.get("cat2"));
				return r.put("max", found.size()).put("food_list", page(found, start, size));
			} else if (name.equals("getCategory")) {
				return r.put("data", mData.getJSONArray("categories"));
			} else if (name.equals("advice")) {
				if (empty(q.get("detail"))) {
					return error("empty advice");
				}
				advice.add(mobId + ": " + q.get("detail"));
				return r;
			} else if (name.equals("getSublist")) {
				JSONArray articles = new JSONArray();
				for (Long tid : follows(mobId)) {
					JSONObject t = topic(String.valueOf(tid));
					articles.put(new JSONObject().put("topicId", tid).put("title", t.get("title"))
							.put("type", 1));
				}
				return r.put("articles", page(toList(articles), start, size));
			} else if (name.equals("subTopic") || name.equals("delSubTopic")) {
				long tid = num(q.get("tid"), -1);
				if (topic(q.get("tid")) == null) {
					return error("no such topic");
				}
				boolean changed = name.equals("subTopic") ? follows(mobId).add(tid) : follows(mobId).remove(tid);
				return changed ? r : error(name.equals("subTopic") ? "already followed" : "not followed");
			}
		} else if (path.startsWith("/api/spaq/")) {
			if (name.equals("getNeighborRestaurant")) {
				// x is the longitude (gps_x) and y the latitude (gps_y)
				final double x = Double.parseDouble(q.get("x")), y = Double.parseDouble(q.get("y"));
				List<JSONObject> near = list("restaurants");
				java.util.Collections.sort(near, new java.util.Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Double.compare(distance(a, x, y), distance(b, x, y));
					}
				});
				return r.put("data", new JSONObject().put("list", page(near, 0, size)));
			} else if (name.equals("getRestaurantInfo")) {
				JSONObject shop = find("restaurants", "shop_id", q.get("id"));
				JSONArray list = new JSONArray();
				if (shop != null) {
					list.put(new JSONObject(shop.toString()).put("is_focus",
							restaurantFollows(mobId).contains(q.get("id")) ? 1 : 0));
				}
				return r.put("data", new JSONObject().put("list", list));
			} else if (name.equals("getRestaurantInfoByUid")) {
				JSONArray list = new JSONArray();
				for (String id : restaurantFollows(mobId)) {
					list.put(new JSONObject().put("shop_id", id).put("shop_name",
							find("restaurants", "shop_id", id).get("name")));
				}
				return r.put("data", new JSONObject().put("list", list));
			} else if (name.equals("focusRestaurant")) {
				if (find("restaurants", "shop_id", q.get("rId")) == null) {
					return error("no such restaurant");
				}
				// type 0 follows, 1 unfollows
				boolean changed = num(q.get("type"), -1) == 0 ? restaurantFollows(mobId).add(q.get("rId"))
						: restaurantFollows(mobId).remove(q.get("rId"));
				return changed ? r : error("follow state unchanged");
			} else if (name.equals("getBarCode")) {
				JSONObject product = find("products", "barCode", q.get("barCode"));
				if (product != null) {
					return r.put("data", product);
				}
				if (reportedBarCodes.containsKey(q.get("barCode"))) {
					return r.put("data", new JSONObject().put("foodName",
							reportedBarCodes.get(q.get("barCode"))).put("manufacturerName", ""));
				}
				return r;
			} else if (name.equals("addBarCode")) {
				if (empty(q.get("barcode")) || empty(q.get("foodName"))) {
					return error("barcode and foodName are needed");
				}
				reportedBarCodes.put(q.get("barcode"), q.get("foodName"));
				return r;
			}
		} else if (path.equals("/ajax/index/search")) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject doc : list("docs")) {
				if (contains(doc, q.get("q"), "title", "content")) {
					found.add(doc);
				}
			}
			JSONArray news = new JSONArray();
			for (JSONObject doc : found.subList(0, Math.min(found.size(), num(q.get("nu"), 10)))) {
				news.put(new JSONArray().put(doc));
			}
			return r.put("data", new JSONObject().put("news", news));
		} else if (path.equals("/ajax/index/content")) {
			JSONObject doc = find("docs", "docid", q.get("docid"));
			return doc == null ? error("no such document") : r.put("data", doc);
		} else if (path.equals("/ajax/recommend/getApps")) {
			return r.put("result", mData.getJSONArray("apps"));
		} else if (path.equals("/ajax/recommend/addClick")) {
			Integer n = clicks.get(q.get("appid"));
			clicks.put(q.get("appid"), n == null ? 1 : n + 1);
			return r;
		} else if (path.equals("/check")) {
			return new JSONObject(mData.getJSONObject("update").toString()).put("status", 0);
		}
		return error("unknown path " + path);
	}

	/** Answers the order-number, product-info and order requests of the XML protocol. */
	private String protocol(String xml) throws JSONException {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>");
		if (xml.contains("<ProductOrder>")) {
			if (empty(tag(xml, "Mobile"))) {
				return out.append("<Code>1</Code><Reason>no mobile</Reason></Response>").toString();
			}
			mOrderNumbers++;
			out.append("<Code>0</Code><Orderid>" + (tag(xml, "Mobile").hashCode() & 0xffff) + "-"
					+ mOrderNumbers + "</Orderid>");
		} else if (xml.contains("<Product>") || xml.contains("<Order>")) {
			JSONObject p = find("products", "barCode", tag(xml, "Barcode"));
			if (p == null || empty(tag(xml, "Orderid"))) {
				return out.append("<Code>2</Code><Reason>unknown product</Reason></Response>").toString();
			}
			if (xml.contains("<Product>")) {
				out.append("<Code>0</Code><ClothesID>" + p.get("barCode") + "</ClothesID><ClothesName>"
						+ p.get("foodName") + "</ClothesName><ProducePlace>" + p.get("place")
						+ "</ProducePlace><Color>" + p.get("color") + "</Color><Size>" + p.get("size")
						+ "</Size><Price>" + p.get("price") + "</Price><Sale>" + p.get("price")
						+ "</Sale><ClothesCount>" + p.get("stock") + "</ClothesCount><Picture>"
						+ p.get("picture") + "</Picture><Notes>" + p.get("notes") + "</Notes>");
			} else {
				int wanted = num(tag(xml, "OrderNum"), 0), stock = p.getInt("stock");
				if (wanted <= 0 || wanted > stock) {
					return out.append("<Code>3</Code><Reason>only " + stock + " left</Reason></Response>").toString();
				}
				p.put("stock", String.valueOf(stock - wanted));
				out.append("<Code>0</Code>");
			}
		} else {
			out.append("<Code>9</Code><Reason>unknown request</Reason>");
		}
		return out.append("</Response>").toString();
	}

	private static String tag(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private List<JSONObject> topicList() throws JSONException {
		List<JSONObject> topics = new ArrayList<JSONObject>();
		for (JSONObject t : list("topics")) {
			JSONObject copy = new JSONObject(t.toString());
			copy.remove("content");
			copy.remove("report_ids");
			topics.add(copy);
		}
		return topics;
	}

	private List<JSONObject> newsOfType(int type) throws JSONException {
		List<JSONObject> news = new ArrayList<JSONObject>();
		for (JSONObject n : list("news")) {
			if (n.getInt("type") == type) {
				news.add(n);
			}
		}
		return news;
	}

	private List<JSONObject> foods(int co, String word, String cat1, String cat2) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject f : list("foods")) {
			if (f.getInt("co") == co && contains(f, word, "name", "brand", "producor")
					&& (empty(cat1) || cat1.equals(f.getString("cat1")))
					&& (empty(cat2) || cat2.equals(f.getString("cat2")))) {
				found.add(f);
			}
		}
		return found;
	}

	private static double distance(JSONObject shop, double x, double y) {
		double dx = (shop.optDouble("gps_x") - x) * Math.cos(Math.toRadians(y)), dy = shop.optDouble("gps_y") - y;
		return dx * dx + dy * dy;
	}

	private Set<Long> follows(String mobId) {
		if (!mTopicFollows.containsKey(mobId)) {
			mTopicFollows.put(mobId, new java.util.LinkedHashSet<Long>());
		}
		return mTopicFollows.get(mobId);
	}

	private Set<String> restaurantFollows(String mobId) {
		if (!mRestaurantFollows.containsKey(mobId)) {
			mRestaurantFollows.put(mobId, new java.util.LinkedHashSet<String>());
		}
		return mRestaurantFollows.get(mobId);
	}

	private List<JSONObject> list(String key) throws JSONException {
		return toList(mData.getJSONArray(key));
	}

	private static List<JSONObject> toList(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	/** A hot topic or an industry news item by its topicId. */
	private JSONObject topic(String tid) throws JSONException {
		JSONObject t = find("topics", "topicId", tid);
		return t != null ? t : find("news", "topicId", tid);
	}

	private JSONObject find(String key, String field, String value) throws JSONException {
		for (JSONObject o : list(key)) {
			if (value != null && value.equals(o.optString(field))) {
				return o;
			}
		}
		return null;
	}

	private static JSONArray page(List<JSONObject> all, int start, int size) {
		JSONArray page = new JSONArray();
		for (int i = Math.max(start, 0); i < all.size() && i < start + size; i++) {
			page.put(all.get(i));
		}
		return page;
	}

	private static boolean contains(JSONObject o, String word, String... fields) {
		if (empty(word)) {
			return true;
		}
		for (String f : fields) {
			if (o.optString(f).contains(word)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject error(String reason) throws JSONException {
		return new JSONObject().put("status", 1).put("msg", reason);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return otherwise;
		}
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
