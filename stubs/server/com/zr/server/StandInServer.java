/*
 * Stand-in for the app's own backend (the server com.zr.connection.Community talks to).
 * A small in-memory replacement built on the JDK's com.sun.net.httpserver, no dependencies.
 * The organisation's setup (sites, classes and members, home items, version, weibo posts, pages)
 * comes from a data file (default stubs/server/org-data.txt); accounts, friends, groups and
 * messages live in memory and every reply is built from what was stored.
 * Run: java com.zr.server.StandInServer [port] [data file]   (port 18090 by default)
 */
package com.zr.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import javax.imageio.ImageIO;

public class StandInServer {
	static final java.nio.charset.Charset U8 = StandardCharsets.UTF_8;

	/** One account: login data, profile, friend groups (gid → name), friends (uid → gid). */
	static class Acc {
		String uid, org, name, pwd, email = "", nick, local = "", phone = "", head = "", birth = "",
				back = "", prof = "", cert = "", clientid = "", rname = "", sign = "";
		int sex, identity;
		final Set<String> imeis = new LinkedHashSet<>();
		final Map<String, String> groups = new LinkedHashMap<>();
		final Map<String, String> friends = new LinkedHashMap<>();
		final Set<String> requested = new LinkedHashSet<>(); // uids I asked to befriend
	}

	/** A class member from the data file; uid is set once an account certifies as this member. */
	static class Member {
		String tid, rname, code, uid = "";
		int sex, status;
	}

	private HttpServer http;
	private ExecutorService pool;
	private String base;
	private final Path dataFile;
	private final Random rnd = new Random();

	// organisation data (from the file)
	String orgId = "1", orgName = "", shareUrl = "", verDesc = "";
	/** The current version (data file); a test may name a newer one. */
	public String curVer = "1.0";
	final List<String[]> items = new ArrayList<>(), sites = new ArrayList<>();
	final List<String> weibo = new ArrayList<>();
	final Map<String, String[]> pages = new HashMap<>();
	final Map<String, String> classes = new LinkedHashMap<>();
	final List<Member> members = new ArrayList<>();

	// state
	final Map<String, Acc> byUid = new LinkedHashMap<>();
	final Map<String, Acc> byName = new HashMap<>();
	/** Messages waiting for each uid (MsgList takes them); the operator's system (3) and notice (6) messages are put here. */
	public final Map<String, List<Map<String, Object>>> inbox = new HashMap<>();
	/** Feedback / reports sent with Touid "-1". */
	public final List<Map<String, Object>> operatorInbox = new ArrayList<>();
	/** Password mails sent by FoundPwd: "to|name|pwd". */
	public final List<String> mails = new ArrayList<>();
	final Map<String, byte[]> images = new HashMap<>(), icons = new HashMap<>();
	int nextUid = 10001, nextMsg = 1, nextGid = 1, nextImg = 1;

	StandInServer(Path dataFile) {
		this.dataFile = dataFile;
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18090,
				args.length > 1 ? Paths.get(args[1]) : null);
		System.out.println("stand-in server at " + s.baseUrl());
	}

	/** Starts on port (0 = any free port) with the default data file. */
	public static StandInServer start(int port) throws IOException {
		return start(port, null);
	}

	public static synchronized StandInServer start(int port, Path data) throws IOException {
		StandInServer s = new StandInServer(data);
		s.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		s.base = "http://localhost:" + s.http.getAddress().getPort() + "/";
		s.load();
		s.http.createContext("/", ex -> s.handle(ex));
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** http://localhost:&lt;port&gt;/ */
	public String baseUrl() {
		return base;
	}

	// ---------------------------------------------------------------- data file

	private void load() throws IOException {
		String text = null;
		Path p = dataFile;
		if (p == null) {
			String prop = System.getProperty("standin.data");
			for (String c : new String[] { prop, "stubs/server/org-data.txt", "org-data.txt" })
				if (c != null && Files.isRegularFile(Paths.get(c))) {
					p = Paths.get(c);
					break;
				}
		}
		if (p != null) {
			text = new String(Files.readAllBytes(p), U8);
		} else {
			InputStream in = StandInServer.class.getResourceAsStream("/org-data.txt");
			if (in == null)
				throw new IOException("org-data.txt not found");
			text = new String(in.readAllBytes(), U8);
			in.close();
		}
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.replace("{base}", base).split("\\|", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			switch (f[0]) {
			case "org": orgId = f[1]; orgName = f[2]; shareUrl = f.length > 3 ? f[3] : ""; break;
			case "version": curVer = f[1]; verDesc = f.length > 2 ? f[2] : ""; break;
			case "item": items.add(f); break;
			case "site": sites.add(f); break;
			case "weibo": weibo.add(f[1]); break;
			case "page": pages.put(f[1], f); break;
			case "class": classes.put(f[1], f[2]); break;
			case "member": {
				Member m = new Member();
				m.tid = f[1]; m.rname = f[2]; m.sex = Integer.parseInt(f[3]);
				m.status = Integer.parseInt(f[4]); m.code = f[5];
				members.add(m);
				break;
			}
			default: throw new IOException("bad data line: " + line);
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			boolean upload = path.equals("UserHead") || path.equals("UserBack");
			if (!upload)
				parse(new String(body, U8), p);
			Object out;
			synchronized (this) {
				out = answer(path, p, body);
			}
			if (out == null) {
				send(ex, 404, "application/json; charset=utf-8", json(r("1", "未知接口")).getBytes(U8));
			} else if (out instanceof Map) {
				send(ex, 200, "application/json; charset=utf-8", json(out).getBytes(U8));
			} else {
				Object[] o = (Object[]) out; // {content type, bytes}
				send(ex, 200, (String) o[0], (byte[]) o[1]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", json(r("1", "服务器错误")).getBytes(U8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	/** Form / query string decoding (UTF-8). */
	static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, U8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ---------------------------------------------------------------- JSON

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				sep = ",";
				str(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object v : (Collection<?>) o) {
				sb.append(sep);
				sep = ",";
				write(sb, v);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean || o == null) {
			sb.append(o);
		} else {
			str(sb, o.toString());
		}
	}

	private static void str(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}

	/** An ordered JSON object from key, value pairs. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> r(String stat, String msg) {
		return obj("Stat", stat, "Msg", msg);
	}

	private static Map<String, Object> list(String msg, List<?> l) {
		return with(r("0", msg), obj("List", l));
	}

	// ---------------------------------------------------------------- entities

	/** UserInfo keys. */
	static Map<String, Object> user(Acc a) {
		return obj("Uid", a.uid, "Uname", a.nick, "Sex", a.sex, "Email", a.email, "Local", a.local,
				"Phone", a.phone, "Head", a.head, "Birth", a.birth, "Back", a.back, "Prof", a.prof,
				"Cert", a.cert, "Clinetid", a.clientid, "Rname", a.rname, "Sign", a.sign);
	}

	/** Account keys: Aid, Name, Pwd + UserInfo keys. */
	static Map<String, Object> account(Acc a) {
		return with(obj("Aid", a.uid, "Name", a.name, "Pwd", a.pwd), user(a));
	}

	private List<Map<String, Object>> classesOf(Acc a) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Member m : members)
			if (m.uid.equals(a.uid))
				l.add(obj("Tid", m.tid, "Tname", classes.get(m.tid), "Status", m.status, "Rname", m.rname,
						"Sex", m.sex));
		return l;
	}

	private Map<String, Object> msg(Acc from, String type, String content) {
		return obj("Id", String.valueOf(nextMsg++), "Type", type, "Uid", from.uid, "Uname", from.nick,
				"Head", from.head, "Time", String.valueOf(System.currentTimeMillis()), "Content", content,
				"Rname", from.rname);
	}

	private void deliver(String uid, Map<String, Object> m) {
		List<Map<String, Object>> l = inbox.get(uid);
		if (l == null)
			inbox.put(uid, l = new ArrayList<>());
		l.add(m);
	}

	private Acc create(String org, String imei, String name, String pwd, String email) {
		Acc a = new Acc();
		a.uid = String.valueOf(nextUid++);
		a.org = org; a.name = name; a.nick = name; a.pwd = pwd; a.email = email;
		if (!imei.isEmpty())
			a.imeis.add(imei);
		byUid.put(a.uid, a);
		byName.put(name, a);
		return a;
	}

	private static boolean teacher(int s) {
		return s == 1 || s == 2;
	}

	// ---------------------------------------------------------------- endpoints

	private Object answer(String path, Map<String, String> q, byte[] body) throws IOException {
		P p = new P(q);
		if (path.startsWith("img/")) {
			byte[] b = images.get(path.substring(4));
			return b == null ? null : new Object[] { "image/jpeg", b };
		}
		if (path.startsWith("icon/"))
			return new Object[] { "image/png", icon(path.substring(5)) };
		if (path.startsWith("page/")) {
			String[] f = pages.get(path.substring(5));
			return f == null ? null : html(f[2], Arrays.asList(Arrays.copyOfRange(f, 3, f.length)));
		}
		switch (path) {
		case "items": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (String[] f : items)
				l.add(obj("id", Integer.parseInt(f[1]), "name", f[2], "icon", f[3], "url", f[4],
						"bgcolor", color(f[5]), "type", Integer.parseInt(f[6])));
			return obj("items", l);
		}
		case "weibo":
			return html(orgName + " 的微博", weibo);
		case "apk/app.apk":
			return new Object[] { "application/vnd.android.package-archive",
					("stand-in apk " + curVer).getBytes(U8) };
		case "Search_Account": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Acc a : byUid.values())
				if (a.org.equals(p.s("Orgid")) && a.imeis.contains(p.s("Imei")))
					l.add(account(a));
			return list("", l);
		}
		case "Regist":
			return regist(p);
		case "Login": {
			Acc a = byName.get(p.s("Name"));
			if (a == null)
				return r("1", "账号不存在");
			if (!a.pwd.equals(p.s("Pwd")))
				return r("1", "密码错误");
			if (!p.s("Imei").isEmpty())
				a.imeis.add(p.s("Imei"));
			if (!p.s("Clientid").isEmpty())
				a.clientid = p.s("Clientid");
			return with(r("0", "登录成功"), obj("Uid", a.uid, "Auth", classesOf(a).isEmpty() ? "0" : "1",
					"Shareurl", shareUrl));
		}
		case "FoundPwd": {
			Acc a = byName.get(p.s("Name"));
			if (a == null || a.email.isEmpty() || !a.email.equalsIgnoreCase(p.s("Email")))
				return r("1", "用户名与邮箱不匹配");
			mails.add(a.email + "|" + a.name + "|" + a.pwd);
			return r("0", "密码已发送到您的邮箱");
		}
		case "VerUpdateCheck": {
			if (curVer.equals(p.s("Version")))
				return r("0", "已是最新版本");
			return with(r("1", "发现新版本"), obj("Version", curVer, "Url", base + "apk/app.apk", "Desc", verDesc));
		}
		case "OrgSit": {
			String city = p.s("Site").replace("市", "");
			if (city.equals("null"))
				city = "";
			List<Map<String, Object>> l = new ArrayList<>();
			for (String[] f : sites) {
				String c = f[1].replace("市", "");
				if (city.isEmpty() || c.contains(city) || city.contains(c))
					l.add(obj("Name", f[2], "Addr", f[3], "Phone", f[4], "Lat", Double.parseDouble(f[5]),
							"Lng", Double.parseDouble(f[6])));
			}
			return list("", l);
		}
		}
		if (!ENDPOINTS.contains(path))
			return null;
		Acc me = byName.get(p.s("Name"));
		if (me == null || !me.pwd.equals(p.s("Pwd")))
			return r("1", "用户名或密码错误");
		switch (path) {
		case "Logout":
			return r("0", "已退出");
		case "UserInfo": {
			String uid = p.s("Uid");
			Acc a = uid.isEmpty() || uid.equals("-1") ? me : byUid.get(uid);
			if (a == null)
				return r("1", "用户不存在");
			return with(r("0", ""), user(a));
		}
		case "Modify":
			if (q.containsKey("Sex") && p.s("Sex").matches("\\d+"))
				me.sex = Integer.parseInt(p.s("Sex"));
			if (q.containsKey("Local")) me.local = p.s("Local");
			if (q.containsKey("Sign")) me.sign = p.s("Sign");
			if (q.containsKey("Birth")) me.birth = p.s("Birth");
			if (q.containsKey("Email")) me.email = p.s("Email");
			if (q.containsKey("Phone")) me.phone = p.s("Phone");
			if (q.containsKey("Prof")) me.prof = p.s("Prof");
			if (q.containsKey("Cert")) me.cert = p.s("Cert");
			if (!p.s("Nname").isEmpty()) me.nick = p.s("Nname");
			return r("0", "修改成功");
		case "Account_Req":
			if (p.s("Npwd").isEmpty())
				return r("1", "新密码不能为空");
			me.pwd = p.s("Npwd");
			return r("0", "密码修改成功");
		case "UserHead":
		case "UserBack": {
			if (body.length == 0)
				return r("1", "图片为空");
			String n = String.valueOf(nextImg++);
			images.put(n + ".jpg", body);
			String url = base + "img/" + n + ".jpg";
			if (path.equals("UserHead")) me.head = url; else me.back = url;
			return with(r("0", "上传成功"), obj("Url", url));
		}
		case "FriendOper":
			return friendOper(me, p.s("Optype"), byUid.get(p.s("Touid")));
		case "FSortlist": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map.Entry<String, String> e : me.groups.entrySet())
				l.add(group(e.getKey(), e.getValue()));
			return list("", l);
		}
		case "FriendList": {
			String gid = p.s("Gid").isEmpty() ? "0" : p.s("Gid");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map.Entry<String, String> e : me.friends.entrySet())
				if (e.getValue().equals(gid))
					l.add(with(user(byUid.get(e.getKey())), obj("Gid", gid)));
			return list("", l);
		}
		case "SearchF": {
			String s = p.s("Sname").toLowerCase();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Acc a : byUid.values())
				if (a.org.equals(me.org)
						&& (a.name.toLowerCase().contains(s) || a.nick.toLowerCase().contains(s)))
					l.add(user(a));
			return list("", l);
		}
		case "Sort": {
			String f = p.s("Fuid"), g = p.s("Gid");
			if (!me.friends.containsKey(f))
				return r("1", "对方不是你的好友");
			if (!g.equals("0") && !me.groups.containsKey(g))
				return r("1", "分组不存在");
			me.friends.put(f, g);
			return r("0", "分组成功");
		}
		case "SortOp": {
			String op = p.s("Optype"), gid = p.s("Gid"), name = p.s("Gname");
			if (op.equals("1")) {
				if (name.isEmpty() || me.groups.containsValue(name))
					return r("1", name.isEmpty() ? "分组名不能为空" : "分组已存在");
				gid = String.valueOf(nextGid++);
				me.groups.put(gid, name);
				return with(r("0", "创建分组成功"), group(gid, name));
			}
			if (!me.groups.containsKey(gid))
				return r("1", "分组不存在");
			if (op.equals("2")) {
				if (name.isEmpty())
					return r("1", "分组名不能为空");
				me.groups.put(gid, name);
				return with(r("0", "修改分组成功"), group(gid, name));
			}
			if (op.equals("3")) {
				name = me.groups.remove(gid);
				for (Map.Entry<String, String> e : me.friends.entrySet())
					if (e.getValue().equals(gid))
						e.setValue("0");
				return with(r("0", "删除分组成功"), group(gid, name));
			}
			return r("1", "未知操作");
		}
		case "MsgList": {
			List<Map<String, Object>> l = inbox.remove(me.uid);
			return list("", l == null ? new ArrayList<>() : l);
		}
		case "MsgCloud": {
			String to = p.s("Touid"), c = p.s("Content");
			if (c.isEmpty())
				return r("1", "内容不能为空");
			if (to.equals("-1")) {
				operatorInbox.add(msg(me, "3", c));
				return r("0", "发送成功");
			}
			int n = 0;
			for (String u : to.split(",")) {
				Acc a = byUid.get(u.trim());
				if (a != null) {
					deliver(a.uid, msg(me, "2", c));
					n++;
				}
			}
			return n == 0 ? r("1", "接收人不存在") : r("0", "发送成功");
		}
		case "UserAuth": {
			int st = p.s("Status").matches("\\d+") ? Integer.parseInt(p.s("Status")) : -1;
			List<Member> hit = new ArrayList<>();
			boolean taken = false;
			for (Member m : members)
				if (m.rname.equals(p.s("Rname")) && m.code.equals(p.s("Code"))
						&& (m.status == st || teacher(m.status) && teacher(st))) {
					if (m.uid.isEmpty() || m.uid.equals(me.uid))
						hit.add(m);
					else
						taken = true;
				}
			if (hit.isEmpty())
				return r("1", taken ? "该身份已被其他账号认证" : "认证失败");
			for (Member m : hit)
				m.uid = me.uid;
			me.rname = hit.get(0).rname;
			me.sex = hit.get(0).sex;
			me.identity = hit.get(0).status;
			return list("认证成功", classesOf(me));
		}
		case "TeamList":
			return list("", classesOf(me));
		case "TeamMember": {
			String tid = p.s("Tid");
			if (!classes.containsKey(tid))
				return r("1", "班级不存在");
			Set<String> want = new HashSet<>(Arrays.asList(p.s("Optype").split("\\|")));
			List<Map<String, Object>> l = new ArrayList<>();
			for (Member m : members)
				if (m.tid.equals(tid) && want.contains(String.valueOf(m.status)) && !m.uid.equals(me.uid)) {
					Acc a = byUid.get(m.uid);
					Map<String, Object> u = a != null ? user(a) : obj("Uid", "", "Uname", m.rname, "Sex", m.sex, "Head", "");
					l.add(with(u, obj("Rname", m.rname, "Status", m.status)));
				}
			return list("", l);
		}
		}
		return null;
	}

	static final Set<String> ENDPOINTS = new HashSet<>(Arrays.asList("Logout", "UserInfo",
			"Modify", "Account_Req", "UserHead", "UserBack", "FriendOper", "FSortlist", "FriendList",
			"SearchF", "Sort", "SortOp", "MsgList", "MsgCloud", "UserAuth", "TeamList", "TeamMember"));

	private static Map<String, Object> group(String gid, String name) {
		return obj("Gid", gid, "Gname", name);
	}

	private static Map<String, Object> with(Map<String, Object> a, Map<String, Object> b) {
		a.putAll(b);
		return a;
	}

	private Map<String, Object> regist(P p) {
		String org = p.s("Orgid").isEmpty() ? orgId : p.s("Orgid"), imei = p.s("Imei"), name = p.s("Name"),
				pwd = p.s("Pwd");
		if (name.isEmpty() && pwd.isEmpty()) { // one-tap device account
			if (imei.isEmpty())
				return r("2", "设备号为空");
			for (Acc a : byUid.values())
				if (a.org.equals(org) && a.imeis.contains(imei))
					return with(r("-1", "该设备已有账号"), account(a));
			String n = "zr" + nextUid;
			while (byName.containsKey(n))
				n = "zr" + nextUid + rnd.nextInt(1000);
			String pw = String.format("%06d", rnd.nextInt(1000000));
			return with(r("0", "注册成功"), account(create(org, imei, n, pw, "")));
		}
		if (name.isEmpty() || pwd.isEmpty())
			return r("2", "用户名和密码不能为空");
		if (byName.containsKey(name))
			return r("1", "用户名已存在");
		return with(r("0", "注册成功"), account(create(org, imei, name, pwd, p.s("Email"))));
	}

	/** Optype 3: add / follow; 2: delete both ways. */
	private Map<String, Object> friendOper(Acc me, String op, Acc o) {
		if (o == null)
			return r("1", "用户不存在");
		if (o == me)
			return r("1", "不能添加自己");
		if (op.equals("3")) {
			if (me.friends.containsKey(o.uid))
				return r("2", "你们已经是好友");
			if (o.requested.contains(me.uid)) {
				o.requested.remove(me.uid);
				me.requested.remove(o.uid);
				me.friends.put(o.uid, "0");
				o.friends.put(me.uid, "0");
				deliver(o.uid, msg(me, "5", me.nick + " 已添加你为好友"));
				return r("2", "你们已经成为好友");
			}
			if (me.requested.add(o.uid))
				deliver(o.uid, msg(me, "4", me.nick + " 请求添加你为好友"));
			return r("0", "好友请求已发送");
		}
		if (op.equals("2")) {
			me.requested.remove(o.uid);
			o.requested.remove(me.uid);
			boolean was = me.friends.remove(o.uid) != null;
			o.friends.remove(me.uid);
			return was ? r("0", "已删除好友") : r("1", "对方不是你的好友");
		}
		return r("1", "未知操作");
	}

	// ---------------------------------------------------------------- pages and pictures

	private static Object[] html(String title, List<String> paras) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(title)).append("</title></head><body><h3>").append(esc(title)).append("</h3>");
		for (String s : paras)
			sb.append("<p>").append(esc(s)).append("</p>");
		sb.append("</body></html>");
		return new Object[] { "text/html; charset=utf-8", sb.toString().getBytes(U8) };
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** "#RRGGBB", "#AARRGGBB" or a decimal int. */
	static int color(String s) {
		if (!s.startsWith("#"))
			return Integer.parseInt(s);
		long v = Long.parseLong(s.substring(1), 16);
		return (int) (s.length() == 7 ? 0xFF000000L | v : v);
	}

	/** A plain 64×64 icon picture, its colour taken from the name. */
	private byte[] icon(String name) throws IOException {
		byte[] b = icons.get(name);
		if (b == null) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
			g.fillOval(4, 4, 56, 56);
			g.setColor(Color.WHITE);
			g.fillRect(24, 24, 16, 16);
			g.dispose();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bo);
			icons.put(name, b = bo.toByteArray());
		}
		return b;
	}

	/** Request parameters; absent ones read as "". */
	static class P {
		final Map<String, String> m;

		P(Map<String, String> m) {
			this.m = m;
		}

		String s(String k) {
			String v = m.get(k);
			return v == null ? "" : v.trim();
		}
	}
}
