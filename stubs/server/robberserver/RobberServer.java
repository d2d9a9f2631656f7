/*
 * Stand-in for the app's server (Port.BaseUrl): a small working replacement on 127.0.0.1 that
 * answers every call the app makes from its own state (users, goods types, goods, merchants with
 * branches, the day's intervals, orders, favourites, footprints, points, messages, feedback and
 * informations). The state starts from a plain JSON data file (data/robber.json, or one given at
 * start) and the calls change it. The day's intervals are whole hours around the server's clock,
 * given in the data as offsets from the current hour, so a running interval always has goods.
 * Run on its own: java robberserver.RobberServer PORT [DATA_FILE]
 */
package robberserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RobberServer {
	private final JSONObject state;
	private final HttpServer http;
	/** The request lines (path and query) the server has seen, as its access log keeps them. */
	public final java.util.List<String> log = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
	/** Milliseconds the server waits before it answers, as over a slow network. */
	public volatile long delay;
	/** The server's own clock, this far from the machine's. */
	private long clockOffset;

	public RobberServer(int port, String json) throws Exception {
		state = new JSONObject(json);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		String json = args.length > 1 ? new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)
				: bundled();
		System.out.println("robber server on " + new RobberServer(Integer.parseInt(args[0]), json).root());
	}

	public static String bundled() throws Exception {
		return new String(read(RobberServer.class.getResourceAsStream("/robberserver/robber.json")),
				StandardCharsets.UTF_8);
	}

	/** The root the app's robber.server setting takes. */
	public String root() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Sets the server's own clock to the given time of today, for example "10:59:57". */
	public void setClock(String time) throws Exception {
		Date target = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
				new SimpleDateFormat("yyyy-MM-dd ").format(new Date()) + time);
		clockOffset = target.getTime() - System.currentTimeMillis();
	}

	private int hour() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis() + clockOffset);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	private void handle(HttpExchange exchange) {
		try {
			Thread.sleep(delay);
			String path = exchange.getRequestURI().getPath();
			log.add(exchange.getRequestURI().toString());
			Map<String, String> p = new HashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), p);
			parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
			byte[] body;
			int code = 200;
			if (path.contains("/download/")) {
				InputStream in = RobberServer.class.getResourceAsStream("/robberserver/pics/"
						+ path.substring(path.lastIndexOf('/') + 1));
				body = in == null ? new byte[0] : read(in);
				code = in == null ? 404 : 200;
				exchange.getResponseHeaders().set("Content-Type", "image/png");
			} else {
				Object answer;
				synchronized (state) {
					answer = answer(path.startsWith("/wb/") ? path.substring(4) : path.substring(1), p);
				}
				body = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			}
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
			exchange.close();
		}
	}

	private static void parse(String text, Map<String, String> params) throws Exception {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	// ---- the calls ----

	private Object answer(String call, Map<String, String> p) throws Exception {
		JSONObject user = p.containsKey("userId") ? find("users", "userId", num(p.get("userId"))) : null;
		switch (call) {
		case "goodsType/interface/getAllGoodsTypes":
			return state.getJSONObject("goodsTypes");
		case "sys/interface/installed":
		case "sys/interface/visited":
			state.put(call.substring(14), state.optInt(call.substring(14)) + 1);
			return "";
		case "user/interface/login":
			for (JSONObject u : each("users")) {
				String name = p.get("userName");
				if ((name.equals(u.getString("phoneNo")) || name.equals(u.optString("nickName", null)))
						&& u.getString("password").equals(p.get("password")))
					return userJson(u);
			}
			return "";
		case "user/interface/register":
			if (find("users", "phoneNo", p.get("phoneNo")) != null)
				return "";
			return userJson(newUser(p.get("phoneNo"), p.get("password")));
		case "user/interface/third/login": {
			JSONObject bound = third(p.get("loginType"), p.get("index"));
			JSONObject answer = new JSONObject().put("isFirst", bound == null);
			return bound == null ? answer : answer.put("user", userJson(bound));
		}
		case "user/interface/updateThirdByPhoneNo": {
			JSONObject u = find("users", "phoneNo", p.get("phoneNo"));
			if (u == null)
				u = newUser(p.get("phoneNo"), "null");
			JSONObject thirds = u.optJSONObject("third");
			if (thirds == null)
				u.put("third", thirds = new JSONObject());
			thirds.put(p.get("loginType"), p.get("index"));
			return new JSONObject().put("userId", u.getInt("userId")).put("level", u.getString("level"))
					.put("canBuyTimes", u.getInt("canBuyTimes"));
		}
		case "user/interface/getMyPassword": {
			JSONObject u = find("users", "phoneNo", p.get("phoneNo"));
			return u == null ? "" : u.getInt("userId");
		}
		case "user/interface/modify":
			return user == null ? "" : modify(user, p);
		case "user/interface/validateNickName":
			for (JSONObject u : each("users"))
				if (u != user && p.get("nickName").equals(u.optString("nickName", null)))
					return "0";
			user.put("nickName", p.get("nickName"));
			return "1";
		case "user/interface/addCanBuySize/share":
			user.put("canBuyTimes", user.getInt("canBuyTimes") + 1);
			return "";
		case "timeInterval/findCurrent":
			return findCurrent();
		case "goods/interface/getCurrGoods":
			return currGoods(p.get("addr"), p.get("timeInterval"), num(p.get("userId")));
		case "goods/interface/getSearchPointWordForAndroid":
			return search(p.get("pointWord"));
		case "goods/interface/getGoodsDetails":
			return details(find("goods", "goodsId", num(p.get("goodsId"))), num(p.get("userId")));
		case "goods/interface/getFootPointGoods":
			return footprints(num(p.get("userId")));
		case "goods/interface/buyedNotRobber":
			return missed(num(p.get("userId")));
		case "MyStore/interface/list":
			return favourites(num(p.get("userId")));
		case "MyStore/interface/save":
			if (!has("favourites", num(p.get("userId")), num(p.get("goodsId"))))
				state.getJSONArray("favourites").put(new JSONObject().put("userId", num(p.get("userId")))
						.put("goodsId", num(p.get("goodsId"))));
			return "1";
		case "MyStore/interface/cancelMyStore":
			remove("favourites", num(p.get("userId")), num(p.get("goodsId")));
			return "1";
		case "orders/interface/save":
			return rob(user, find("goods", "goodsId", num(p.get("goodsId"))));
		case "orders/interface/getRobberedListByUserId":
			return robbedIn(num(p.get("userId")), p.get("timeInterval"));
		case "orders/interface/getRobberedList":
			return winMessages(num(p.get("userId")));
		case "orders/interface/updateHasRead":
			for (JSONObject o : each("orders"))
				if (o.getInt("userId") == num(p.get("userId")))
					o.put("read", true);
			return "1";
		case "orders/interface/updateClear":
			for (String id : p.get("orderInfoIds").split(",")) {
				JSONObject order = find("orders", "orderId", num(id));
				if (order != null)
					order.put("cleared", true);
			}
			return "1";
		case "orders/interface/getPointsList":
			return pointsList(num(p.get("userId")));
		case "orders/interface/getMyOrders":
			return myOrders(num(p.get("userId")), num(p.get("state")));
		case "message/interface/getTodayMessage":
			return state.getJSONArray("todayMessages");
		case "information/interface/getInformations":
			return state.getJSONArray("informations");
		case "ideaReply/interface/save":
			state.getJSONArray("feedback").put(new JSONObject().put("userId", num(p.get("userId")))
					.put("idea", p.get("idea")).put("ideaTime", p.get("ideaTime")).put("createTime", now())
					.put("reply", JSONObject.NULL));
			return "1";
		case "ideaReply/interface/getIdeaReply": {
			JSONArray list = new JSONArray();
			for (JSONObject f : each("feedback"))
				if (f.getInt("userId") == num(p.get("userId")))
					list.put(f);
			return list;
		}
		default:
			return null;
		}
	}

	private Object modify(JSONObject user, Map<String, String> p) throws Exception {
		String[][] fields = { { "password", "password" }, { "sex", "sex" }, { "phoneNo", "phoneNo" },
				{ "currentCity", "currentCity" }, { "birthDay", "interBirthday" } };
		for (String[] field : fields) {
			String value = p.get(field[0]);
			if (value == null)
				continue;
			if (field[0].equals("phoneNo") && find("users", "phoneNo", value) != null)
				return "";
			user.put(field[1], field[0].equals("sex") ? (Object) num(value) : value);
			return "1";
		}
		return "";
	}

	private JSONObject newUser(String phoneNo, String password) throws Exception {
		JSONObject u = new JSONObject().put("userId", nextId("users", "userId")).put("level", "新手强盗").put("phoneNo", phoneNo)
				.put("password", password).put("nickName", JSONObject.NULL).put("currentCity", JSONObject.NULL)
				.put("canBuyTimes", state.getInt("newUserTimes")).put("expendPoints", "0")
				.put("interBirthday", JSONObject.NULL).put("sex", -1);
		state.getJSONArray("users").put(u);
		return u;
	}

	private JSONObject userJson(JSONObject u) throws Exception {
		JSONObject json = new JSONObject(u.toString());
		json.remove("third");
		return json;
	}

	private JSONObject third(String loginType, String index) throws Exception {
		for (JSONObject u : each("users")) {
			JSONObject thirds = u.optJSONObject("third");
			if (thirds != null && index != null && index.equals(thirds.optString(loginType, null)))
				return u;
		}
		return null;
	}

	// ---- intervals: whole hours at the data's offsets from the current hour ----

	/** The interval this many hours from the current one, or null outside today. */
	private String intervalAt(int offset) {
		int hour = hour() + offset;
		return hour < 0 || hour > 23 ? null : String.format("%02d:00", hour);
	}

	private String intervalOf(JSONObject goods) throws Exception {
		return intervalAt(goods.getInt("intervalOffset"));
	}

	private Object findCurrent() throws Exception {
		JSONArray offsets = state.getJSONArray("intervalOffsets");
		StringBuilder intervals = new StringBuilder();
		for (int i = 0; i < offsets.length(); i++) {
			String interval = intervalAt(offsets.getInt(i));
			if (interval != null)
				intervals.append(intervals.length() == 0 ? "" : ",").append(interval);
		}
		if (intervals.length() == 0)
			return "";
		return new JSONObject().put("timeInterval", intervals.toString()).put("date", now())
				.put("yesterdayCount", 0);
	}

	/** -1 over, 0 running, 1 not yet. */
	private int intervalState(JSONObject goods) throws Exception {
		return Integer.signum(goods.getInt("intervalOffset"));
	}

	// ---- goods ----

	private JSONObject merchantOf(JSONObject goods) throws Exception {
		return find("merchants", "id", goods.getInt("merchantId"));
	}

	private int robbedCount(int goodsId) throws Exception {
		int n = 0;
		for (JSONObject o : each("orders"))
			if (o.getInt("goodsId") == goodsId)
				n++;
		return n;
	}

	private JSONArray currGoods(String city, String interval, int userId) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject g : each("goods")) {
			JSONObject m = merchantOf(g);
			if (m.getString("cityName").equals(city) && interval != null && interval.equals(intervalOf(g)))
				list.put(new JSONObject().put("goodsId", g.getInt("goodsId")).put("goodsName", g.getString("goodsName"))
						.put("commercialName", m.getString("commercialName"))
						.put("onlineSize", g.getInt("onlineSize") - robbedCount(g.getInt("goodsId")))
						.put("goodsTypeId", g.getInt("goodsTypeId"))
						.put("hasRobbered", has("orders", userId, g.getInt("goodsId"))));
		}
		return list;
	}

	private JSONArray search(String word) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject g : each("goods")) {
			JSONObject m = merchantOf(g);
			if (word != null && intervalOf(g) != null
					&& (g.getString("goodsName").contains(word) || m.getString("commercialName").contains(word)))
				list.put(new JSONObject().put("goodsId", g.getInt("goodsId")).put("goodsName", g.getString("goodsName"))
						.put("commercialName", m.getString("commercialName")).put("imgUrl", mainImage(g))
						.put("hasOverTime", intervalState(g) < 0 ? 1 : 0));
		}
		return list;
	}

	private String mainImage(JSONObject goods) throws Exception {
		JSONArray images = goods.getJSONArray("goodsImgs");
		for (int i = 0; i < images.length(); i++)
			if (images.getJSONObject(i).getInt("type") == 0)
				return images.getJSONObject(i).getString("imgUri");
		return "";
	}

	private JSONObject commercial(JSONObject m) throws Exception {
		return new JSONObject().put("commercialAddr", m.getString("commercialAddr")).put("cityName", m.getString("cityName"))
				.put("commercialName", m.getString("commercialName")).put("phoneNo", m.getString("phoneNo"));
	}

	private Object details(JSONObject g, int userId) throws Exception {
		if (g == null)
			return "";
		int goodsId = g.getInt("goodsId");
		if (userId != -1) {
			remove("footprints", userId, goodsId);
			state.getJSONArray("footprints").put(new JSONObject().put("userId", userId).put("goodsId", goodsId));
		}
		JSONObject goods = new JSONObject(g.toString());
		goods.remove("goodsImgs");
		goods.put("robberedTime", robbedCount(goodsId)).put("onlineTimeIntervals", String.valueOf(intervalOf(g)));
		JSONObject m = merchantOf(g);
		JSONArray sons = new JSONArray();
		for (JSONObject b : each("merchants"))
			if (b.optInt("parentId") == m.getInt("id"))
				sons.put(commercial(b));
		return new JSONObject().put("hasBuyed", has("orders", userId, goodsId) ? 1 : 0)
				.put("isStored", has("favourites", userId, goodsId) ? "1" : "0").put("goodsImgs", g.getJSONArray("goodsImgs"))
				.put("goods", goods).put("commercial", commercial(m)).put("sonCommercials", sons);
	}

	private Object footprints(int userId) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject f : each("footprints"))
			if (f.getInt("userId") == userId) {
				JSONObject g = find("goods", "goodsId", f.getInt("goodsId"));
				list.put(new JSONArray().put(g.getInt("goodsId")).put(g.getString("goodsName")).put(g.getString("goodsTitle"))
						.put(robbedCount(g.getInt("goodsId"))).put(g.getString("goodsMessageOne"))
						.put(merchantOf(g).getString("commercialName")));
			}
		return list.length() == 0 ? "" : list;
	}

	/** The goods of intervals that are over and that this user did not rob. */
	private Object missed(int userId) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject g : each("goods"))
			if (intervalState(g) < 0 && !has("orders", userId, g.getInt("goodsId")))
				list.put(new JSONArray().put(merchantOf(g).getString("commercialName")).put(g.getString("price"))
						.put(robbedCount(g.getInt("goodsId"))).put(g.getString("goodsName")));
		return list.length() == 0 ? "" : list;
	}

	private Object favourites(int userId) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject f : each("favourites"))
			if (f.getInt("userId") == userId) {
				JSONObject g = find("goods", "goodsId", f.getInt("goodsId"));
				JSONArray images = new JSONArray();
				for (int i = 0; i < g.getJSONArray("goodsImgs").length(); i++)
					images.put(new JSONObject(g.getJSONArray("goodsImgs").getJSONObject(i).toString())
							.put("goodsId", g.getInt("goodsId")));
				list.put(images);
			}
		return list.length() == 0 ? "" : list;
	}

	// ---- orders, messages and points ----

	private Object rob(JSONObject user, JSONObject g) throws Exception {
		if (user == null || g == null || user.getInt("canBuyTimes") <= 0 || has("orders", user.getInt("userId"), g.getInt("goodsId"))
				|| intervalState(g) != 0 || robbedCount(g.getInt("goodsId")) >= g.getInt("onlineSize"))
			return "";
		state.getJSONArray("orders").put(new JSONObject().put("orderId", nextId("orders", "orderId")).put("userId", user.getInt("userId"))
				.put("goodsId", g.getInt("goodsId")).put("dt", now()).put("used", false).put("read", false)
				.put("cleared", false).put("interval", intervalOf(g)));
		user.put("canBuyTimes", user.getInt("canBuyTimes") - 1);
		state.getJSONArray("points").put(new JSONObject().put("userId", user.getInt("userId"))
				.put("points", g.getInt("points")).put("dt", now()).put("goodsName", g.getString("goodsName")).put("type", 1));
		return "1";
	}

	private Object robbedIn(int userId, String interval) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject o : each("orders"))
			if (o.getInt("userId") == userId && o.getString("dt").startsWith(now().substring(0, 10))
					&& o.optString("interval").equals(interval))
				list.put(new JSONObject().put("goodsName", find("goods", "goodsId", o.getInt("goodsId")).getString("goodsName"))
						.put("dt", o.getString("dt")));
		return list.length() == 0 ? "" : list;
	}

	private Object winMessages(int userId) throws Exception {
		JSONArray content = new JSONArray();
		int noRead = 0;
		for (JSONObject o : each("orders"))
			if (o.getInt("userId") == userId && !o.getBoolean("cleared")) {
				noRead |= o.getBoolean("read") ? 0 : 1;
				content.put(new JSONObject().put("dt", o.getString("dt"))
						.put("goodsName", find("goods", "goodsId", o.getInt("goodsId")).getString("goodsName"))
						.put("hasReadType", o.getBoolean("read")).put("points", o.getInt("orderId")));
			}
		return new JSONObject().put("hasNoRead", noRead).put("content", content);
	}

	private Object pointsList(int userId) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject p : each("points"))
			if (p.getInt("userId") == userId)
				list.put(p);
		return list.length() == 0 ? "" : list;
	}

	/** 0 unused, 1 used, 2 expired (by the goods' validDateTo). */
	private Object myOrders(int userId, int wanted) throws Exception {
		JSONArray list = new JSONArray();
		String today = now().substring(0, 10);
		for (JSONObject o : each("orders")) {
			if (o.getInt("userId") != userId)
				continue;
			JSONObject g = find("goods", "goodsId", o.getInt("goodsId"));
			int s = o.getBoolean("used") ? 1 : g.getString("validDateTo").compareTo(today) < 0 ? 2 : 0;
			if (s == wanted)
				list.put(new JSONObject().put("orderNo", String.format("RB%08d", o.getInt("orderId")))
						.put("goodsName", g.getString("goodsName")).put("validDateFrom", g.getString("validDateFrom"))
						.put("validDateTo", g.getString("validDateTo")));
		}
		return list;
	}

	// ---- state helpers ----

	private String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + clockOffset));
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private Iterable<JSONObject> each(String table) throws Exception {
		JSONArray array = state.getJSONArray(table);
		java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private JSONObject find(String table, String key, Object value) throws Exception {
		for (JSONObject o : each(table))
			if (String.valueOf(value).equals(o.optString(key)))
				return o;
		return null;
	}

	/** One more than the highest key in the table, 1 in an empty one. */
	private int nextId(String table, String key) throws Exception {
		int id = 1;
		for (JSONObject o : each(table))
			id = Math.max(id, o.getInt(key) + 1);
		return id;
	}

	/** Whether the table (orders, favourites) holds this user's row for this goods. */
	private boolean has(String table, int userId, int goodsId) throws Exception {
		for (JSONObject o : each(table))
			if (o.getInt("userId") == userId && o.getInt("goodsId") == goodsId)
				return true;
		return false;
	}

	private void remove(String table, int userId, int goodsId) throws Exception {
		JSONArray array = state.getJSONArray(table);
		for (int i = array.length() - 1; i >= 0; i--)
			if (array.getJSONObject(i).getInt("userId") == userId && array.getJSONObject(i).getInt("goodsId") == goodsId)
				array.remove(i);
	}
}
