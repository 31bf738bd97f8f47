/*
 * Stands in for the app's backend server, which can't be had: the host that Global.URL names
 * (api.php/Home/Api/<endpoint>), its fixed pages (api.php/Home/Hdfx/...) and the files it serves.
 * Written from the app's own calls (Global, MAQuery, the MAjaxCallback classes, JsonUtils and their
 * callers). It runs on the JDK's com.sun.net.httpserver on 127.0.0.1,
 * keeps all state in memory and answers each endpoint for real: accounts and tokens, profiles,
 * photos, visitors, posts, comments, likes, friends, parties, gifts and coins, tasks, wallet,
 * merchants, ads. Requests carry one form field "json" (a Gson map with "token"), uploads come as
 * multipart parts "files" / "files0".."filesN"; stored files are served back under /uploads/.
 * Answers are {"result":1|0,"msg":...} plus the payload; result 0 carries a readable msg.
 * The app points here through the system property ttqjh.server (the host root, see baseUrl()).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

	/** One record (user, post, comment, party, ...). Keys starting with "_" stay on the server. */
	@SuppressWarnings("serial")
	static class M extends LinkedHashMap<String, Object> {
		M set(String k, Object v) { put(k, v); return this; }
		String s(String k) { Object v = get(k); return v == null ? "" : String.valueOf(v); }
		int n(String k) { try { return (int) Double.parseDouble(s(k)); } catch (Exception e) { return 0; } }
		double d(String k) { try { return Double.parseDouble(s(k)); } catch (Exception e) { return 0; } }
		M add(String k, int delta) { return set(k, String.valueOf(n(k) + delta)); }
		M pub() {
			M r = new M();
			for (Map.Entry<String, Object> e : entrySet())
				if (!e.getKey().startsWith("_")) r.put(e.getKey(), e.getValue());
			return r;
		}
	}

	@SuppressWarnings("serial")
	static class Fail extends RuntimeException { Fail(String msg) { super(msg); } }

	/** A request: the "json" map plus the uploaded parts (name -> {file name, bytes}). */
	static class Req {
		JsonObject p = new JsonObject();
		Map<String, Object[]> files = new LinkedHashMap<String, Object[]>();
		String s(String k) {
			JsonElement e = p.get(k);
			if (e == null || e.isJsonNull()) return "";
			return e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}
		int n(String k) { try { return (int) Double.parseDouble(s(k)); } catch (Exception e) { return 0; } }
	}

	static final Gson GSON = new Gson();
	static final int PAGE = 10;
	static final String[] TASKS = {"每日签到", "分享到新浪微博", "分享到微信朋友圈", "完善个人资料", "发起一次活动", "参加一次活动", "绑定新浪微博", "添加一位好友"};
	static final int[] TASK_GOLD = {10, 20, 20, 30, 50, 20, 20, 20};
	static final String OFFICIAL = "u1000";

	private HttpServer server;
	private String base;
	private int seq = 1000;
	private int stockNext = 0;
	private final Random random = new Random();
	/** How long a merchant application waits for the stand-in back office to review it. */
	public long merchantReviewMs = 3000;

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, M> users = new LinkedHashMap<String, M>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final List<M> photos = new ArrayList<M>(), visits = new ArrayList<M>(), posts = new ArrayList<M>(),
			comments = new ArrayList<M>(), requests = new ArrayList<M>(), parties = new ArrayList<M>(),
			gifts = new ArrayList<M>(), giftLog = new ArrayList<M>(), records = new ArrayList<M>(),
			themes = new ArrayList<M>(), ads = new ArrayList<M>(), packages = new ArrayList<M>(),
			groups = new ArrayList<M>(), reports = new ArrayList<M>(), feedback = new ArrayList<M>(),
			invites = new ArrayList<M>(), pushes = new ArrayList<M>(), mails = new ArrayList<M>();
	private final Map<String, M> merchants = new HashMap<String, M>();
	private final Set<String> friends = new HashSet<String>(), likes = new HashSet<String>();
	private final List<String> stock = new ArrayList<String>();

	// ------------------------------------------------------------------ start / stop

	public static BackendServer start(int port) throws IOException {
		BackendServer b = new BackendServer();
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.base = "http://127.0.0.1:" + b.server.getAddress().getPort();
		b.seed();
		final BackendServer self = b;
		b.server.createContext("/", ex -> self.handle(ex));
		b.server.start();
		return b;
	}

	public String baseUrl() { return base; }

	public void stop() { server.stop(0); }

	public static void main(String[] args) throws IOException {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(b.baseUrl());
	}

	/** Stands in for the payment notify: marks that user as having paid for that party. */
	public synchronized void markPaid(String user, String partyId) {
		M p = byId(parties, partyId);
		if (p != null) paidSet(p).add(user);
	}

	/**
	 * Stands in for the party publishing the app lacks: an open party (sign-up for two days) by that host, of a type and a
	 * pay kind (positions in the arrays spinner_type and spinner_cost). Returns its id.
	 */
	public synchronized String addParty(String host, String title, String cost, int seats, int type, int pay) {
		String pid = id();
		long now = System.currentTimeMillis(), day = 86400000L;
		parties.add(new M().set("id", pid).set("user", host).set("title", title).set("desc", title).set("srurl", base + "/api.php/Home/Hdfx/hd?id=" + pid)
				.set("btime", fmt(now + 3 * day)).set("etime", fmt(now + 3 * day + 4 * 3600000L)).set("ltime", fmt(now + 2 * day)).set("cost", cost)
				.set("_type", type).set("_pay", pay).set("city", "北京").set("cityinfos", "朝阳区").set("_seats", String.valueOf(seats)).set("_deadline", (double) (now + 2 * day))
				.set("_members", new ArrayList<String>()).set("_paid", new HashSet<String>()).set("_joined", new HashMap<String, Long>()));
		return pid;
	}

	/** Stands in for income booked to a user's wallet (as a paid party's sign-up fee is in activ_user_new). */
	public synchronized void credit(String user, double amount, String content) {
		M u = users.get(user);
		u.set("_money", u.d("_money") + amount);
		records.add(new M().set("id", id()).set("_user", user).set("content", content)
				.set("money", String.format("+%.2f", amount)).set("time", fmt(System.currentTimeMillis())));
	}

	/** The feedback users sent, each {user, text}. */
	public synchronized List<M> feedback() { return new ArrayList<M>(feedback); }

	/** The reports users made, each {user, api, or}. */
	public synchronized List<M> reports() { return new ArrayList<M>(reports); }

	/** Mails the server "sent" (findpass), each {to, subject, body}. */
	public synchronized List<M> mails() { return new ArrayList<M>(mails); }

	/** Pushes the server "sent" to a user, each {to, alert, extras} (extras as MyReceiver parses them). */
	public synchronized List<M> pushesFor(String user) {
		List<M> r = new ArrayList<M>();
		for (M m : pushes) if (m.s("to").equals(user)) r.add(m);
		return r;
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/uploads/") || path.startsWith("/Public/uploads/chatgroups/") || path.startsWith("/Public/images/gift/")) {
				String name = path.startsWith("/uploads/") ? path.substring(9)
						: path.startsWith("/Public/images/gift/") ? "card" + path.substring(path.lastIndexOf('/') + 1)
						: "group" + path.substring(path.lastIndexOf('/') + 1);
				byte[] b;
				synchronized (this) { b = files.get(name); }
				if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, type(name), b);
			} else if (path.startsWith("/api.php/Home/Hdfx/")) {
				String q = ex.getRequestURI().getQuery();
				String html = html(path.substring(19), q == null ? "" : q.substring(q.indexOf('=') + 1));
				send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/api.php/Home/Api/getimage")) {
				send(ex, 200, "text/plain; charset=utf-8", stockImage().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/api.php/Home/Api/")) {
				Req q = parse(ex);
				M r;
				try {
					r = api(path.substring(18), q);
				} catch (Fail f) {
					r = new M().set("result", 0).set("msg", f.getMessage());
				}
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static String type(String name) {
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
		if (name.endsWith(".amr")) return "audio/amr";
		if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	/** Reads the form: url-encoded "json", or multipart with a "json" text part and file parts. */
	private static Req parse(HttpExchange ex) throws IOException {
		Req q = new Req();
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		String json = null;
		if (ct != null && ct.startsWith("multipart/form-data")) {
			byte[] delim = ("--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = indexOf(body, delim, headEnd + 4);
				if (headEnd < 0 || next < 0) break;
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2); // drop the CRLF before the delimiter
				String name = attr(head, "name"), fileName = attr(head, "filename");
				if (fileName != null) q.files.put(name, new Object[]{fileName, data});
				else if ("json".equals(name)) json = new String(data, StandardCharsets.UTF_8);
				pos = next;
			}
		} else {
			for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0 && "json".equals(URLDecoder.decode(kv.substring(0, i), "UTF-8")))
					json = URLDecoder.decode(kv.substring(i + 1), "UTF-8");
			}
		}
		if (json != null && json.trim().startsWith("{")) q.p = JsonParser.parseString(json).getAsJsonObject();
		return q;
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) i = head.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	// ------------------------------------------------------------------ the API

	private static M ok(String msg) { return new M().set("result", 1).set("msg", msg); }

	private static Fail fail(String msg) { return new Fail(msg); }

	private static M need(M me) {
		if (me == null) throw fail("请先登录");
		return me;
	}

	private synchronized M api(String name, Req q) {
		M me = users.get(tokens.get(q.s("token")));
		if (me != null) me.set("_seen", System.currentTimeMillis());
		switch (name) {
		// ---- accounts
		case "newlog": {
			String login = q.s("email").trim();
			M u = null;
			for (M x : users.values())
				if (!login.isEmpty() && (login.equals(x.s("_phone")) || login.equalsIgnoreCase(x.s("_email")))) u = x;
			if (u == null || u.s("_password").isEmpty()) throw fail("该账号不存在");
			if (!u.s("_password").equals(q.s("password"))) throw fail("密码错误");
			return ok("登录成功").set("data", loginData(u));
		}
		case "reg": {
			String phone = q.s("phone").trim(), email = q.s("email").trim();
			if (phone.isEmpty()) throw fail("请填写手机号");
			for (M x : users.values()) {
				if (phone.equals(x.s("_phone"))) throw fail("该手机号已注册");
				if (!email.isEmpty() && email.equalsIgnoreCase(x.s("_email"))) throw fail("该邮箱已注册");
			}
			if (q.s("password").length() < 6) throw fail("密码至少需要6位");
			if (q.s("user_name").trim().isEmpty()) throw fail("请填写昵称");
			if (parseDay(q.s("birthday")) == null) throw fail("生日格式不正确");
			M u = newUser(q.s("user_name").trim(), q.s("gender"), q.s("birthday"));
			u.set("_phone", phone).set("_email", email).set("_password", q.s("password"));
			String head = store(q, "files");
			if (head != null) u.set("head_image", head);
			return ok("注册成功").set("data", loginData(u));
		}
		case "neworreg": {
			String type = q.s("type"), open = q.s("open");
			if (!Arrays.asList("qq", "wb", "wx").contains(type) || open.isEmpty()) throw fail("第三方登录失败,请重试");
			M u = null;
			for (M x : users.values()) if ((type + ":" + open).equals(x.s("_third"))) u = x;
			if (u == null) {
				String label = "qq".equals(type) ? "QQ用户" : "wb".equals(type) ? "微博用户" : "微信用户";
				u = newUser(label, "1", "1990-01-01").set("_third", type + ":" + open);
				u.set("user_name", label + u.s("user").substring(1));
			}
			return ok("登录成功").set("data", loginData(u));
		}
		case "findpass": {
			String email = q.s("email").trim();
			M u = null;
			for (M x : users.values()) if (!email.isEmpty() && email.equalsIgnoreCase(x.s("_email"))) u = x;
			if (u == null) throw fail("该邮箱未注册");
			String pwd = String.valueOf(100000 + random.nextInt(900000));
			u.set("_password", pwd);
			mails.add(new M().set("to", email).set("subject", "找回密码")
					.set("body", u.s("user_name") + ",您的新密码是 " + pwd + ",请登录后及时修改."));
			return ok("新密码已发送到您的邮箱");
		}
		// ---- profiles, photos, themes, location
		case "info": {
			M u = users.get(q.s("oruser"));
			if (u == null) throw fail("该用户不存在");
			if (me != null && me != u) {
				for (int i = visits.size() - 1; i >= 0; i--)
					if (visits.get(i).s("_to").equals(u.s("user")) && visits.get(i).s("_from").equals(me.s("user"))) visits.remove(i);
				visits.add(new M().set("_from", me.s("user")).set("_to", u.s("user")));
			}
			M data = profile(u);
			if (me != u) data.remove("ease");
			return ok("").set("data", data);
		}
		case "info_save": {
			need(me);
			if (q.s("user_name").trim().isEmpty()) throw fail("昵称不能为空");
			if (parseDay(q.s("birthday")) == null) throw fail("生日格式不正确");
			for (String k : new String[]{"user_name", "birthday", "signnature", "occupation", "company", "school", "interest", "haunt"})
				me.set(k, q.s(k).trim());
			return ok("资料更新成功").set("data", new M().set("age", age(me)).set("birthday", me.s("birthday")));
		}
		case "info_head": {
			need(me);
			String url = store(q, "files");
			if (url == null) throw fail("请选择图片");
			if ("0".equals(q.s("i"))) {
				me.set("head_image", url);
				return ok("设定成功").set("data", new M().set("head_image", url));
			}
			M hi = new M().set("id", id()).set("head_image", url).set("_user", me.s("user"));
			photos.add(hi);
			return ok("上传成功").set("data", hi.pub());
		}
		case "info_head_delete": {
			need(me);
			M hi = byId(photos, q.s("id"));
			if (hi == null || !hi.s("_user").equals(me.s("user"))) throw fail("照片不存在");
			photos.remove(hi);
			return ok("删除成功");
		}
		case "space_background_list":
			return ok("").set("data", themes);
		case "space_background": {
			need(me);
			String url;
			if (!q.s("id").isEmpty()) {
				M t = byId(themes, q.s("id"));
				if (t == null) throw fail("主题不存在");
				url = t.s("image");
			} else {
				url = store(q, "files");
				if (url == null) throw fail("请选择图片");
			}
			me.set("space_background", url);
			return ok("主题已应用").set("data", url);
		}
		case "coordinate":
			need(me).set("_lon", q.s("lon")).set("_lat", q.s("lat")).set("_loctime", System.currentTimeMillis());
			return ok("");
		// ---- posts
		case "adynamic1":
		case "NewAdynamic": {
			String oruser = q.s("oruser"), p = q.s("p");
			List<M> list = new ArrayList<M>();
			if (!oruser.isEmpty()) {
				for (M d : posts) if (d.s("user").equals(oruser) && "0".equals(d.s("type")) && !d.containsKey("_topic")) list.add(d);
				Collections.reverse(list);
			} else if ("2".equals(p)) {
				for (M d : posts) if (d.containsKey("_topic")) list.add(0, d);
			} else if ("3".equals(p)) {
				need(me);
				if (!me.s("_lat").isEmpty())
					for (M d : posts)
						if (!d.s("_lat").isEmpty() && !d.containsKey("_topic") && distance(me, d) <= 50) list.add(0, d);
			} else {
				for (M d : posts) if (!d.containsKey("_topic")) list.add(0, d);
				if ("1".equals(p)) {
					Collections.sort(list, new Comparator<M>() {
						public int compare(M a, M b) { return hot(b) - hot(a); }
					});
					M topic = currentTopic();
					if (topic != null) list.add(0, topic);
				}
			}
			List<M> pg = page(list, q.s("lmt"), "id");
			List<M> out = new ArrayList<M>();
			for (M d : pg) out.add(dyn(d));
			// no "data" past the end: the feeds then show "已加载全部内容."
			return ok("").set("data", out.isEmpty() ? null : out).set("id", pg.isEmpty() ? q.s("lmt") : pg.get(pg.size() - 1).s("id"));
		}
		case "add_dynamics": {
			need(me);
			if (q.s("text").length() > 300) throw fail("亲，字数要在300字以内哟！！！");
			String img = store(q, "files"), amr = store(q, "amr");
			M d = new M().set("id", id()).set("user", me.s("user")).set("type", "0").set("text", q.s("text"))
					.set("image1", img != null ? img : stockImage()).set("amr", amr != null ? amr : "")
					.set("seconds", q.s("seconds")).set("cityinfos", me.s("city_area")).set("praise", "0").set("comment", "0")
					.set("_time", System.currentTimeMillis()).set("_lon", me.s("_lon")).set("_lat", me.s("_lat"));
			posts.add(d);
			return ok("发布成功").set("data", dyn(d));
		}
		case "AdynamicDelete": {
			need(me);
			M d = byId(posts, q.s("id"));
			if (d == null) throw fail("动态不存在");
			if (!d.s("user").equals(me.s("user"))) throw fail("只能删除自己的动态");
			posts.remove(d);
			for (int i = comments.size() - 1; i >= 0; i--) if (comments.get(i).s("_post").equals(d.s("id"))) comments.remove(i);
			return ok("删除成功");
		}
		case "dynamic_praise":
		case "DynamicPraise": {
			need(me);
			M t = byId(posts, q.s("id"));
			if (t == null) t = byId(comments, q.s("id"));
			if (t == null) throw fail("内容不存在");
			if (!likes.add(me.s("user") + "|" + t.s("id"))) throw fail("您已经赞过了");
			t.add("praise", 1);
			return ok("点赞成功").set("data", t.s("praise"));
		}
		case "topic": {
			M t = currentTopic();
			if (t == null) throw fail("暂无话题");
			return ok("").set("data", dyn(t));
		}
		case "HP5000":
		case "HP5200": { // never result 0 here: the caller is a push receiver
			M d = byId(posts, q.s("id"));
			M c = byId(comments, q.s("id"));
			if (d == null && c != null) d = byId(posts, c.s("_post"));
			return d == null ? ok("动态不存在") : ok("").set("data", dyn(d));
		}
		// ---- comments
		case "comment": {
			need(me);
			M d = byId(posts, q.s("id"));
			if (d == null) throw fail("动态不存在");
			String forid = q.s("forid").isEmpty() ? "0" : q.s("forid");
			M parent = "0".equals(forid) ? null : byId(comments, forid);
			if (!"0".equals(forid) && parent == null) throw fail("评论不存在");
			String img = store(q, "files"), amr = store(q, "amr");
			M to = users.get(parent != null ? parent.s("user") : d.s("user"));
			M c = new M().set("id", id()).set("user", me.s("user")).set("review_text", q.s("review_text"))
					.set("images", img != null ? img : stockImage()).set("amr", amr != null ? amr : "").set("seconds", q.s("seconds"))
					.set("cityinfos", me.s("city_area")).set("praise", "0").set("count", "0")
					.set("oruser", to == null ? "" : to.s("user")).set("oruser_name", to == null ? "" : to.s("user_name"))
					.set("_post", d.s("id")).set("_parent", forid).set("_time", System.currentTimeMillis());
			comments.add(c);
			d.add("comment", 1);
			if (parent != null) parent.add("count", 1);
			if (to != null && to != me)
				push(to.s("user"), me.s("user_name") + (parent == null ? " 评论了你的动态" : " 回复了你的评论"),
						new M().set("type", parent == null ? 5000 : 5200).set("data", d.s("id")));
			return ok("回复成功");
		}
		case "new_getcomment":
		case "new_AdynamicOrComments": {
			boolean top = name.equals("new_getcomment");
			M owner = top ? byId(posts, q.s("id")) : byId(comments, q.s("id"));
			if (owner == null) throw fail(top ? "动态不存在" : "评论不存在");
			List<M> list = new ArrayList<M>();
			for (M c : comments)
				if (top ? c.s("_post").equals(owner.s("id")) && "0".equals(c.s("_parent")) : c.s("_parent").equals(owner.s("id")))
					list.add(0, c);
			List<M> pg = page(list, q.s("lmt"), "id");
			List<M> out = new ArrayList<M>();
			for (M c : pg) out.add(comment(c));
			return ok("").set("data", out).set("lmt", pg.isEmpty() ? q.s("lmt") : pg.get(pg.size() - 1).s("id"))
					.set("count", top ? owner.s("comment") : owner.s("count"));
		}
		// ---- friends and people
		case "friends": {
			need(me);
			List<M> list = new ArrayList<M>();
			long now = System.currentTimeMillis();
			long[] within = {0, 3600000L, 86400000L, 3 * 86400000L}; // spinner_time: 不限, 1小时内, 1天内, 3天内
			int gender = q.n("gender"), ageBand = q.n("age"), time = q.n("time");
			if (!me.s("_lat").isEmpty())
				for (M u : users.values()) {
					if (u == me || u.s("_lat").isEmpty()) continue;
					if (gender == 1 && !"1".equals(u.s("gender")) || gender == 2 && "1".equals(u.s("gender"))) continue;
					int a = Integer.parseInt(age(u));
					// spinner_age: 不限, 18岁以下, 18-25岁, 26-35岁, 35岁以上
					if (ageBand == 1 && a >= 18 || ageBand == 2 && (a < 18 || a > 25) || ageBand == 3 && (a < 26 || a > 35) || ageBand == 4 && a <= 35) continue;
					if (time > 0 && time < within.length && now - (long) u.d("_seen") > within[time]) continue;
					list.add(u);
				}
			final M from = me;
			final boolean byCharm = q.n("charm") == 1;
			Collections.sort(list, new Comparator<M>() {
				public int compare(M a, M b) {
					return byCharm ? b.n("charm") - a.n("charm") : Double.compare(distance(from, a), distance(from, b));
				}
			});
			List<M> out = new ArrayList<M>();
			for (M u : page(list, q.s("lmt"), "user"))
				out.add(u.pub().set("id", u.s("user")).set("age", age(u)).set("distance", String.format("%.2fkm", distance(me, u))).set("ease", null)); // no chat password for others
			return out.isEmpty() ? ok("") : ok("").set("data", out); // no data: the list reads "已加载全部内容."
		}
		case "easemob_search": {
			need(me);
			String k = q.s("search").trim();
			List<M> out = new ArrayList<M>();
			for (M u : users.values())
				if (!k.isEmpty() && (u.s("user_name").contains(k) || k.equals(u.s("user")) || k.equals(u.s("_phone")))) out.add(brief(u));
			return ok("").set("data", out);
		}
		case "easejpush_rest": {
			need(me);
			M u = users.get(q.s("oruser"));
			if (u == null) throw fail("该用户不存在");
			if (u == me) throw fail("不能添加自己为好友");
			if (friends.contains(me.s("user") + "|" + u.s("user"))) throw fail("你们已经是好友了");
			for (int i = requests.size() - 1; i >= 0; i--)
				if (requests.get(i).s("from").equals(me.s("user")) && requests.get(i).s("to").equals(u.s("user"))) requests.remove(i);
			requests.add(new M().set("from", me.s("user")).set("to", u.s("user")).set("content", q.s("content")).set("status", "0"));
			push(u.s("user"), me.s("user_name") + " 请求加你为好友", new M().set("type", 1000).set("user_name", me.s("user_name"))
					.set("content", q.s("content")).set("oruser", me.s("user")).set("head_image", me.s("head_image")));
			return ok("已发送好友添加请求");
		}
		case "easejpush_agre":
		case "easejpush_fare": {
			need(me);
			M r = null;
			for (M x : requests)
				if (x.s("from").equals(q.s("oruser")) && x.s("to").equals(me.s("user")) && "0".equals(x.s("status"))) r = x;
			if (r == null) throw fail("没有该好友请求");
			boolean agree = name.equals("easejpush_agre");
			r.set("status", agree ? "1" : "2");
			if (agree) {
				friends.add(me.s("user") + "|" + r.s("from"));
				friends.add(r.s("from") + "|" + me.s("user"));
			}
			push(r.s("from"), me.s("user_name") + (agree ? " 同意了你的好友请求" : " 拒绝了你的好友请求"),
					new M().set("type", agree ? 1200 : 1210).set("oruser", me.s("user")).set("user_name", me.s("user_name"))
							.set("gender", me.s("gender")).set("head_image", me.s("head_image")).set("content", q.s("content")));
			return ok(agree ? "已添加好友" : "已拒绝");
		}
		case "FriendsDell": {
			need(me);
			if (!friends.remove(me.s("user") + "|" + q.s("oruser"))) throw fail("你们还不是好友");
			friends.remove(q.s("oruser") + "|" + me.s("user"));
			return ok("已删除好友");
		}
		// ---- parties
		case "act_list": {
			int type = q.n("type"), pay = q.n("pay"); // the filter's type and pay kind, 0 = all
			List<M> list = new ArrayList<M>();
			for (M p : parties)
				if ((type == 0 || p.n("_type") == type) && (pay == 0 || p.n("_pay") == pay)) list.add(p);
			Collections.reverse(list);
			List<M> out = new ArrayList<M>();
			for (M p : page(list, q.s("lmt"), "id")) out.add(party(p, me));
			return out.isEmpty() ? ok("") : ok("").set("data", out); // no data: the list reads "已加载全部内容."
		}
		case "echotype": { // never result 0 here: the caller is a push receiver
			M p = byId(parties, q.s("id"));
			return p == null ? ok("活动不存在") : ok("").set("data", party(p, me));
		}
		case "activities_user_check":
			canJoin(need(me), byId(parties, q.s("id")));
			return ok("可以报名");
		case "activ_user_new": {
			M p = byId(parties, q.s("id"));
			canJoin(need(me), p);
			double cost = p.d("cost");
			if (cost > 0 && !paidSet(p).contains(me.s("user"))) throw fail("请先支付报名费");
			members(p).add(me.s("user"));
			p.set("join", members(p).size());
			joinTimes(p).put(me.s("user"), System.currentTimeMillis());
			if (cost > 0) {
				M host = users.get(p.s("user"));
				host.set("_money", host.d("_money") + cost);
				records.add(new M().set("id", id()).set("_user", host.s("user")).set("content", "活动报名收入:" + p.s("title"))
						.set("money", String.format("+%.2f", cost)).set("time", fmt(System.currentTimeMillis())));
			}
			return ok("报名成功");
		}
		case "activ_users": {
			M p = byId(parties, q.s("id"));
			if (p == null) throw fail("活动不存在");
			List<String> m = members(p);
			List<M> out = new ArrayList<M>();
			for (int i = Math.max(0, q.n("lmt0")); i < m.size() && i < q.n("lmt0") + Math.max(1, q.n("lmt1")); i++)
				out.add(brief(users.get(m.get(i))).set("registration_time", fmt(joinTimes(p).get(m.get(i)))));
			return out.isEmpty() ? ok("") : ok("").set("data", out);
		}
		case "invite_activities": {
			need(me);
			M u = users.get(q.s("oruser"));
			if (u == null) throw fail("该用户不存在");
			M pick = null;
			for (M p : parties)
				if ((p.s("user").equals(me.s("user")) || members(p).contains(me.s("user"))) && "0".equals(party(p, u).s("state"))) pick = p;
			if (pick == null) throw fail("你还没有可以邀请别人参加的活动");
			invites.add(new M().set("from", me.s("user")).set("to", u.s("user")).set("party", pick.s("id")));
			push(u.s("user"), me.s("user_name") + " 邀请你参加活动:" + pick.s("title"), new M().set("type", 2200).set("data", pick.s("id")));
			return ok("已发送邀请信息");
		}
		// ---- gifts, tasks, wallet
		case "gift":
			return ok("").set("data", gifts);
		case "gifts": {
			need(me);
			M to = users.get(q.s("oruser")), g = byId(gifts, q.s("id"));
			int count = q.n("count");
			if (to == null) throw fail("该用户不存在");
			if (to == me) throw fail("不能给自己送礼物");
			if (g == null) throw fail("礼物不存在");
			if (count < 1) throw fail("请选择礼物数量");
			int cost = g.n("gift_price") * count;
			if (me.n("gold_coin") < cost) throw fail("金币不足,请先去任务中心赚取金币");
			me.add("gold_coin", -cost);
			to.add("charm", g.n("gift_charm") * count);
			giftLog.add(new M().set("from", me.s("user")).set("to", to.s("user")).set("gift", g.s("id")).set("count", count));
			return ok("赠送成功").set("gold_coin", me.s("gold_coin"));
		}
		case "tasks_list": {
			need(me);
			List<M> out = new ArrayList<M>();
			for (int i = 0; i < TASKS.length; i++)
				out.add(new M().set("id", String.valueOf(i)).set("name", TASKS[i]).set("gold", String.valueOf(TASK_GOLD[i]))
						.set("complete", taskDone(me, i) ? "1" : "0"));
			return ok("").set("data", out);
		}
		case "tasks": {
			need(me);
			int i = q.s("id").matches("[0-7]") ? Integer.parseInt(q.s("id")) : -1;
			if (i < 0) throw fail("任务不存在");
			if (taskDone(me, i)) throw fail(i == 0 ? "今天已经签到过了" : "该任务奖励已领取");
			if (i == 3) for (String k : new String[]{"signnature", "occupation", "company", "school", "interest", "haunt"})
				if (me.s(k).isEmpty()) throw fail("请先完善个人资料");
			if (i == 4 && byField(parties, "user", me.s("user")) == null) throw fail("请先发起一次活动");
			if (i == 5) {
				boolean joined = false;
				for (M p : parties) joined |= members(p).contains(me.s("user"));
				if (!joined) throw fail("请先参加一次活动");
			}
			if (i == 7 && !hasFriend(me)) throw fail("请先添加一位好友");
			if (i == 0) me.set("_signed", day(System.currentTimeMillis()));
			else taskSet(me).add(i);
			me.add("gold_coin", TASK_GOLD[i]);
			return ok(i == 0 ? "签到成功" : "领取成功").set("gold_coin", me.s("gold_coin"));
		}
		case "account": {
			need(me);
			List<M> list = new ArrayList<M>();
			for (M r : records) if (r.s("_user").equals(me.s("user"))) list.add(0, r);
			List<M> pg = page(list, q.s("lmt"), "id");
			List<M> out = new ArrayList<M>();
			for (M r : pg) out.add(r.pub());
			return ok("").set("data", out).set("id", pg.isEmpty() ? q.s("lmt") : pg.get(pg.size() - 1).s("id"))
					.set("money", String.format("%.2f", me.d("_money")));
		}
		case "apply_refund": {
			need(me);
			double amount;
			try { amount = Double.parseDouble(q.s("money")); } catch (NumberFormatException e) { amount = 0; }
			if (!(amount > 0)) throw fail("请输入正确的金额");
			if (amount > me.d("_money")) throw fail("余额不足");
			me.set("_money", me.d("_money") - amount);
			records.add(new M().set("id", id()).set("_user", me.s("user")).set("content", "提款申请(审核中)")
					.set("money", String.format("-%.2f", amount)).set("time", fmt(System.currentTimeMillis())));
			return ok("提款申请提交成功,请耐心等待系统审核.");
		}
		// ---- merchants, packages, home
		case "dist":
			return ok("").set("data", merchantState(need(me)));
		case "dist_get": {
			String st = merchantState(need(me));
			if ("1".equals(st) || "2".equals(st)) throw fail("申请已提交,请勿重复提交");
			M m = new M().set("state", "1").set("_at", System.currentTimeMillis()).set("_pics", new ArrayList<String>());
			for (String k : new String[]{"dist_truename", "dist_tel", "address", "dist_info", "other_tel", "sf_code", "yy_btime",
					"yy_etime", "bus", "dist_type", "dist_name", "city", "dist_tel_dm"})
				m.set(k, q.s(k).trim());
			merchants.put(me.s("user"), m);
			return ok("提交成功");
		}
		case "dist_img": {
			M m = approved(need(me));
			List<String> pics = new ArrayList<String>();
			for (int i = 0; i < 5; i++) {
				String url = store(q, "files" + i);
				if (url != null) pics.add(url);
			}
			if (pics.isEmpty()) throw fail("请至少选择一张图片");
			m.set("_pics", pics);
			return ok("提交成功");
		}
		case "dist_info": {
			M m = approved(need(me));
			return ok("").set("data", new M().set("user", m.s("_login")).set("pass", m.s("_pass")));
		}
		case "dist_url":
			approved(need(me));
			return ok("").set("data", base + "/api.php/Home/Hdfx/shop?user=" + me.s("user"));
		case "distributor_package": {
			if (!q.s("package").isEmpty()) {
				M pk = byField(packages, "packageID", q.s("id"));
				if (pk == null) throw fail("套餐不存在");
				return ok("").set("data", pk.get("_detail"));
			}
			List<M> out = new ArrayList<M>();
			for (M pk : page(packages, q.s("lmt"), "business_id")) out.add(pk.pub());
			return ok("").set("data", out);
		}
		case "adpic": {
			List<M> out = new ArrayList<M>(ads);
			for (Map.Entry<String, M> e : merchants.entrySet()) {
				@SuppressWarnings("unchecked") List<String> pics = (List<String>) e.getValue().get("_pics");
				if ("2".equals(merchantState(users.get(e.getKey()))) && !pics.isEmpty())
					out.add(new M().set("img", pics.get(0)).set("url", base + "/api.php/Home/Hdfx/shop?user=" + e.getKey())
							.set("groupid", "").set("distname", e.getValue().s("dist_name")).set("distimg", pics.get(0)));
			}
			return ok("").set("data", out).set("bus", base + "/api.php/Home/Hdfx/alliance").set("off", base + "/api.php/Home/Hdfx/official");
		}
		case "newgroup":
			return ok("").set("data", groups);
		// ---- misc
		case "feedback":
			need(me);
			if (q.s("text").trim().isEmpty()) throw fail("说点什么呀");
			feedback.add(new M().set("user", me.s("user")).set("text", q.s("text")));
			return ok("感谢您的反馈");
		case "Report":
			need(me);
			reports.add(new M().set("user", me.s("user")).set("api", q.s("api")).set("or", q.s("or")));
			return ok("举报成功");
		default:
			throw fail("接口不存在:" + name);
		}
	}

	// ------------------------------------------------------------------ records and views

	private String id() { return String.valueOf(++seq); }

	private static M byId(List<M> list, String id) { return byField(list, "id", id); }

	private static M byField(List<M> list, String k, String v) {
		for (M m : list) if (m.s(k).equals(v)) return m;
		return null;
	}

	/** The items after the one whose key equals the cursor (all from the start when it is ""). */
	private static List<M> page(List<M> list, String lmt, String key) {
		int from = 0;
		if (!lmt.isEmpty()) {
			from = list.size();
			for (int i = 0; i < list.size(); i++) if (list.get(i).s(key).equals(lmt)) from = i + 1;
		}
		return new ArrayList<M>(list.subList(from, Math.min(list.size(), from + PAGE)));
	}

	private M newUser(String name, String gender, String birthday) {
		String code = "u" + id();
		M u = new M().set("user", code).set("ease", Long.toHexString(random.nextLong() & Long.MAX_VALUE)).set("user_name", name)
				.set("head_image", base + "/uploads/avatar.png").set("gender", "1".equals(gender) ? "1" : "2").set("birthday", birthday)
				.set("charm", "0").set("gold_coin", "50").set("city_area", "").set("occupation", "").set("company", "").set("school", "")
				.set("interest", "").set("haunt", "").set("signnature", "").set("space_background", "")
				.set("registration_time", fmt(System.currentTimeMillis())).set("_money", 0.0).set("_seen", System.currentTimeMillis());
		users.put(code, u);
		return u;
	}

	private M loginData(M u) {
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
		tokens.put(token, u.s("user"));
		u.set("_seen", System.currentTimeMillis());
		List<M> list = new ArrayList<M>();
		for (M x : users.values()) if (friends.contains(u.s("user") + "|" + x.s("user"))) list.add(brief(x));
		return profile(u).set("token", token).set("list", list);
	}

	/** The whole profile with album (in the order added; the app reverses it), visitors (latest first) and received gifts. */
	private M profile(M u) {
		List<M> album = new ArrayList<M>(), visitor = new ArrayList<M>(), got = new ArrayList<M>();
		for (M hi : photos) if (hi.s("_user").equals(u.s("user"))) album.add(hi.pub());
		for (M v : visits) if (v.s("_to").equals(u.s("user"))) visitor.add(0, brief(users.get(v.s("_from"))));
		for (M g : gifts) {
			int n = 0;
			for (M l : giftLog) if (l.s("to").equals(u.s("user")) && l.s("gift").equals(g.s("id"))) n += l.n("count");
			if (n > 0) got.add(new M().set("id", g.s("id")).set("gift_name", g.s("gift_name")).set("gift_image", g.s("gift_image"))
					.set("gift_price", g.s("gift_price")).set("gift_charm", g.s("gift_charm")).set("count", String.valueOf(n)));
		}
		return u.pub().set("age", age(u)).set("member_head_image", album).set("headlist", album).set("visitor", visitor).set("gift", got);
	}

	private static M brief(M u) {
		return new M().set("user", u.s("user")).set("user_name", u.s("user_name")).set("gender", u.s("gender")).set("head_image", u.s("head_image"));
	}

	private M dyn(M d) {
		M u = users.get(d.s("user"));
		return d.pub().set("user_name", u.s("user_name")).set("gender", u.s("gender")).set("head_image", u.s("head_image"))
				.set("truetime", ago(d.s("_time")));
	}

	private M comment(M c) {
		M u = users.get(c.s("user"));
		String t = ago(c.s("_time"));
		return c.pub().set("user_name", u.s("user_name")).set("gender", u.s("gender")).set("head_image", u.s("head_image"))
				.set("times", t).set("truetime", t);
	}

	private static int hot(M d) { return d.n("praise") + 2 * d.n("comment"); }

	private M currentTopic() {
		for (int i = posts.size() - 1; i >= 0; i--) if (posts.get(i).containsKey("_topic")) return posts.get(i);
		return null;
	}

	/** Party as the viewer sees it: state 0 open, 1 joined, 2 full, 3 ended (sign-up closed). */
	private M party(M p, M viewer) {
		String state = System.currentTimeMillis() > (long) p.d("_deadline") ? "3"
				: viewer != null && members(p).contains(viewer.s("user")) ? "1" : members(p).size() >= p.n("_seats") ? "2" : "0";
		return p.pub().set("head", users.get(p.s("user")).s("head_image")).set("join", members(p).size()).set("state", state);
	}

	private void canJoin(M me, M p) {
		if (p == null) throw fail("活动不存在");
		String st = party(p, me).s("state");
		if ("3".equals(st)) throw fail("活动报名已截止");
		if ("1".equals(st)) throw fail("您已报名该活动");
		if ("2".equals(st)) throw fail("活动已满员");
	}

	@SuppressWarnings("unchecked")
	private static List<String> members(M p) { return (List<String>) p.get("_members"); }

	@SuppressWarnings("unchecked")
	private static Set<String> paidSet(M p) { return (Set<String>) p.get("_paid"); }

	@SuppressWarnings("unchecked")
	private static Map<String, Long> joinTimes(M p) { return (Map<String, Long>) p.get("_joined"); }

	@SuppressWarnings("unchecked")
	private static Set<Integer> taskSet(M u) {
		if (!u.containsKey("_tasks")) u.set("_tasks", new HashSet<Integer>());
		return (Set<Integer>) u.get("_tasks");
	}

	private boolean taskDone(M u, int i) {
		return i == 0 ? day(System.currentTimeMillis()).equals(u.s("_signed")) : taskSet(u).contains(i);
	}

	private boolean hasFriend(M u) {
		for (String f : friends) if (f.startsWith(u.s("user") + "|")) return true;
		return false;
	}

	/** "0" none, "1" in review, "2" approved, "3" rejected; the stand-in back office reviews after merchantReviewMs. */
	private String merchantState(M u) {
		M m = u == null ? null : merchants.get(u.s("user"));
		if (m == null) return "0";
		if ("1".equals(m.s("state")) && System.currentTimeMillis() - (long) m.d("_at") >= merchantReviewMs) {
			boolean complete = true;
			for (String k : new String[]{"dist_truename", "dist_tel", "address", "dist_info", "bus", "dist_type", "dist_name", "city", "dist_tel_dm"})
				complete &= !m.s(k).isEmpty();
			m.set("state", complete ? "2" : "3").set("_login", "sj" + u.s("user")).set("_pass", String.valueOf(100000 + random.nextInt(900000)));
		}
		return m.s("state");
	}

	private M approved(M me) {
		if (!"2".equals(merchantState(me))) throw fail("商家资料尚未通过审核");
		return merchants.get(me.s("user"));
	}

	private void push(String to, String alert, M extras) {
		pushes.add(new M().set("to", to).set("alert", alert).set("extras", GSON.toJson(extras)));
	}

	/** Stores the uploaded part under /uploads/ and gives its URL, or null when there is none. */
	private String store(Req q, String part) {
		Object[] f = q.files.get(part);
		if (f == null || ((byte[]) f[1]).length == 0) return null;
		String fn = (String) f[0];
		String ext = fn.lastIndexOf('.') >= 0 ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : ("amr".equals(part) ? ".amr" : ".jpg");
		return file("f" + id() + ext, (byte[]) f[1]);
	}

	private String file(String name, byte[] bytes) {
		files.put(name, bytes);
		return base + "/uploads/" + name;
	}

	private synchronized String stockImage() { return stock.get(stockNext++ % stock.size()); }

	// ------------------------------------------------------------------ time, age, distance

	private static String fmt(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t)); }

	private static String day(long t) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)); }

	private static String ago(String time) {
		long t = (long) Double.parseDouble(time), m = (System.currentTimeMillis() - t) / 60000;
		return m < 1 ? "刚刚" : m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : new SimpleDateFormat("MM-dd HH:mm").format(new Date(t));
	}

	private static Date parseDay(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try { return s.matches("\\d{4}-\\d{2}-\\d{2}") ? f.parse(s) : null; } catch (ParseException e) { return null; }
	}

	private static String age(M u) {
		Date b = parseDay(u.s("birthday"));
		if (b == null) return "0";
		Calendar c = Calendar.getInstance(), now = Calendar.getInstance();
		c.setTime(b);
		int a = now.get(Calendar.YEAR) - c.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < c.get(Calendar.DAY_OF_YEAR)) a--;
		return String.valueOf(Math.max(a, 0));
	}

	/** Kilometres between two records holding _lon/_lat. */
	private static double distance(M a, M b) {
		double la1 = Math.toRadians(a.d("_lat")), la2 = Math.toRadians(b.d("_lat")), dl = Math.toRadians(b.d("_lon") - a.d("_lon"));
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	// ------------------------------------------------------------------ pages

	private synchronized String html(String name, String arg) {
		StringBuilder b = new StringBuilder();
		String title;
		if (name.equals("about")) { title = "关于我们"; b.append("<p>我们聚会吧:发现身边的聚会,认识有趣的朋友.</p>"); }
		else if (name.equals("xieyi")) { title = "用户协议"; b.append("<p>1. 请遵守法律法规,文明发言.</p><p>2. 不得发布违法、侵权内容.</p><p>3. 活动报名成功后不予退款.</p>"); }
		else if (name.equals("help")) { title = "帮助"; b.append("<p>在任务中心签到、完善资料可以获得金币,金币可以用来送礼物.</p>"); }
		else if (name.equals("introduction")) { title = "功能介绍"; b.append("<p>吐槽墙、附近的人、活动报名、礼物与任务、商家中心.</p>"); }
		else if (name.equals("official")) { title = "官方网站"; b.append("<p>我们聚会吧 官方网站</p>"); }
		else if (name.equals("alliance")) {
			title = "商家联盟";
			for (Map.Entry<String, M> e : merchants.entrySet())
				if ("2".equals(e.getValue().s("state")))
					b.append("<p><a href=\"").append(base).append("/api.php/Home/Hdfx/shop?user=").append(e.getKey()).append("\">")
							.append(esc(e.getValue().s("dist_name"))).append("</a> ").append(esc(e.getValue().s("address"))).append("</p>");
		} else if (name.equals("hd")) {
			M p = byId(parties, arg);
			if (p == null) return null;
			title = p.s("title");
			b.append("<p>").append(esc(p.s("desc"))).append("</p><p>时间: ").append(p.s("btime")).append(" 至 ").append(p.s("etime"))
					.append("</p><p>地点: ").append(esc(p.s("city") + p.s("cityinfos"))).append("</p><p>费用: ").append(p.s("cost"))
					.append("元</p><p>已报名: ").append(members(p).size()).append("/").append(p.s("_seats")).append("人</p>");
			for (String u : members(p)) b.append("<p>").append(esc(users.get(u).s("user_name"))).append("</p>");
		} else if (name.equals("shop")) {
			M m = merchants.get(arg);
			if (m == null || !"2".equals(m.s("state"))) return null;
			title = m.s("dist_name");
			b.append("<p>").append(esc(m.s("dist_info"))).append("</p><p>地址: ").append(esc(m.s("city") + m.s("address")))
					.append("</p><p>电话: ").append(esc(m.s("dist_tel_dm"))).append("</p>");
			@SuppressWarnings("unchecked") List<String> pics = (List<String>) m.get("_pics");
			for (String pic : pics) b.append("<img src=\"").append(pic).append("\"/>");
		} else return null;
		return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + b + "</body></html>";
	}

	private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	// ------------------------------------------------------------------ seed data

	private void seed() {
		long now = System.currentTimeMillis(), day = 86400000L;
		file("avatar.png", png(96, 96, 0x9e9e9e));
		file("cardgift.png", png(200, 200, 0xd81b60)); // the greeting card's picture, /Public/images/gift/gift.png
		int[] colors = {0xe57373, 0x64b5f6, 0x81c784, 0xffb74d, 0xba68c8};
		for (int i = 0; i < colors.length; i++) stock.add(file("stock" + (i + 1) + ".png", png(270, 400, colors[i])));
		M official = newUser("聚会小助手", "2", "2015-01-01").set("signnature", "我们聚会吧官方账号")
				.set("head_image", file("official.png", png(96, 96, 0x7e57c2)));
		users.remove(official.s("user"));
		official.set("user", OFFICIAL);
		users.put(OFFICIAL, official);
		// gifts (coins / charm)
		String[][] g = {{"玫瑰", "5", "1", "f06292"}, {"蛋糕", "20", "5", "ffd54f"}, {"跑车", "200", "100", "4fc3f7"}};
		for (int i = 0; i < g.length; i++)
			gifts.add(new M().set("id", String.valueOf(i + 1)).set("gift_name", g[i][0]).set("gift_price", g[i][1]).set("gift_charm", g[i][2])
					.set("gift_image", file("gift" + (i + 1) + ".png", png(64, 64, Integer.parseInt(g[i][3], 16)))));
		// space themes
		String[][] t = {{"星空", "283593"}, {"海边", "0288d1"}, {"森林", "2e7d32"}};
		for (int i = 0; i < t.length; i++)
			themes.add(new M().set("id", String.valueOf(i + 1)).set("name", t[i][0])
					.set("image", file("theme" + (i + 1) + ".png", png(480, 256, Integer.parseInt(t[i][1], 16)))));
		// home carousel and its group
		String banner = file("ad1.png", png(480, 200, 0xff7043));
		ads.add(new M().set("img", banner).set("url", base + "/api.php/Home/Hdfx/introduction").set("groupid", "1001")
				.set("distname", "我们聚会吧").set("distimg", banner));
		groups.add(new M().set("groupId", "1001").set("groupName", "我们聚会吧官方群"));
		com.easemob.chat.EMGroupManager.createGroup("1001", "我们聚会吧官方群"); // the group on the chat server
		file("group1001.jpg", png(96, 96, 0xff7043));
		// the current topic and an advertised app on the wall
		posts.add(new M().set("id", id()).set("user", OFFICIAL).set("type", "0").set("_topic", true).set("cityinfos", "周末去哪儿聚会?")
				.set("text", "说说你最想去的聚会地点,一起约起来!").set("image1", file("topic1.png", png(270, 400, 0x26a69a)))
				.set("amr", "").set("seconds", "").set("praise", "0").set("comment", "0").set("_time", now));
		byte[] apk = zip("assets/readme.txt", "派对助手");
		posts.add(new M().set("id", id()).set("user", OFFICIAL).set("type", "2").set("text", "派对助手:聚会游戏一键开玩")
				.set("image1", file("adapp.png", png(270, 400, 0x5c6bc0))).set("name", "派对助手").set("url", file("partyhelper.apk", apk))
				.set("size", apk.length / 1024 + 1 + "KB").set("amr", "").set("seconds", "").set("cityinfos", "").set("praise", "0")
				.set("comment", "0").set("_time", now));
		// parties: a free board-game one (其他, 免费) and a barbecue (聚餐, AA制)
		String[][] pa = {{"周末桌游聚会", "狼人杀、三国杀,新手也欢迎", "0", "12", "北京", "朝阳区三里屯", "5", "1"},
				{"户外烧烤派对", "自带好心情,食材饮料全包", "50", "20", "北京", "怀柔区雁栖湖", "1", "2"}};
		for (int i = 0; i < pa.length; i++) {
			String pid = id();
			parties.add(new M().set("id", pid).set("user", OFFICIAL).set("title", pa[i][0]).set("desc", pa[i][1])
					.set("img", file("party" + (i + 1) + ".png", png(200, 150, i == 0 ? 0x8d6e63 : 0x43a047)))
					.set("srurl", base + "/api.php/Home/Hdfx/hd?id=" + pid).set("btime", fmt(now + (3 + i) * day))
					.set("etime", fmt(now + (3 + i) * day + 4 * 3600000L)).set("ltime", fmt(now + (2 + i) * day)).set("cost", pa[i][2])
					.set("_type", pa[i][6]).set("_pay", pa[i][7]).set("city", pa[i][4]).set("cityinfos", pa[i][5]).set("_seats", pa[i][3]).set("_deadline", (double) (now + (2 + i) * day))
					.set("_members", new ArrayList<String>()).set("_paid", new HashSet<String>()).set("_joined", new HashMap<String, Long>()));
		}
		// a merchant party package
		String shop = file("pack1.png", png(200, 150, 0xec407a)), room = file("pack1room.png", png(480, 320, 0xad1457));
		packages.add(new M().set("business_id", "1").set("packageID", "1").set("name", "4人欢唱套餐").set("total_price", "200")
				.set("market_price", "320").set("p_num", "4").set("avg_price", "50").set("yy_btime", "10:00").set("yy_etime", "02:00")
				.set("address", "北京市朝阳区工体北路8号").set("photo_url", shop).set("categoriess", "KTV")
				.set("_detail", new M().set("dist_id", "1").set("dist_name", "欢乐时光KTV").set("dist_type", "KTV")
						.set("dist_info", "大包厢,音响一流,适合朋友聚会").set("address", "北京市朝阳区工体北路8号").set("bus", "地铁2号线东四十条站")
						.set("tel", "01065000000").set("yy_btime", "10:00").set("yy_etime", "02:00").set("pack_id", "1")
						.set("pack_name", "4人欢唱套餐").set("pack_info", "中包4小时+果盘+啤酒一打").set("Per_num", "4")
						.set("Per_capita", "50").set("total_price", "200").set("lon", "116.447").set("lan", "39.933")
						.set("dist_img", Arrays.asList(shop, room)).set("pack_img", Arrays.asList(room))));
	}

	/** A solid-colour PNG (RGB, 8 bit). */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) { raw.write(rgb >> 16 & 255); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); }
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!d.finished()) z.write(buf, 0, d.deflate(buf));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
					(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		int n = data.length;
		out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
	}

	/** A small zip (the advertised app's package file). */
	private static byte[] zip(String entry, String text) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(bo);
			z.putNextEntry(new ZipEntry(entry));
			z.write(text.getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
			z.close();
			return bo.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
