/*
 * Stand-in for the servers the app talks to and that can't be had here: the tour server
 * (www.tour-app.example: accounts, scenes, camera images, invites, the WebView pages and the
 * images), the update server (www.tour-updates.example:7893), the geocode JSON service
 * (maps.google.com.hk) and the coordinate-conversion service (api.map.baidu.com).
 *
 * It listens on 127.0.0.1 at an ephemeral port. The app's HttpURLConnection reaches it through the
 * http.proxyHost/http.proxyPort settings that start() sets, so every request carries its absolute
 * URL and one server answers for every host, routed by path. Everything is answered from the
 * in-memory state, seeded at start from stubs/server/seed.txt and the images in stubs/server/img.
 * Reply forms are those of the app's parsers (org.ixranex.tour.parser) and of
 * shared/server-protocol.md. An SMS the server would send is printed as a line.
 */
package org.ixranex.tour.stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer implements HttpHandler {

	static final String BASE = "http://www.tour-app.example";
	static final Charset UTF8 = StandardCharsets.UTF_8;
	static final Charset RAW = StandardCharsets.ISO_8859_1;
	/** Items per page of the photo stream and the invites. */
	static final int PAGE = 6;
	/**
	 * Items per page of a user's photos (myImages.do): nine are three rows of four even on one day, more
	 * than the personal centre's scroll view shows, so that scrolling to its bottom asks for the next.
	 */
	static final int USER_PAGE = 9;
	private static StubServer current;

	private final HttpServer server;
	/** Records by type (scene, user, cam, invite, ...), each a map of field to value. */
	private final Map<String, List<Map<String, String>>> store = new HashMap<String, List<Map<String, String>>>();
	/** Image files by name, served at BASE/files/NAME: the seeded ones and the uploads. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> sessions = new HashMap<String, String>(); // clientId -> userId
	private final Map<String, String> codes = new HashMap<String, String>(); // mobile -> check code
	private final Map<String, String> positions = new HashMap<String, String>(); // clientId -> lat,lng
	private final Random random = new Random();
	private int seq = 100;

	/**
	 * Starts a fresh server (stopping the one before) and points this JVM's HTTP proxy at it.
	 */
	public static synchronized StubServer start() throws IOException {
		if (current != null) {
			current.stop();
		}
		current = new StubServer(new File("stubs/server"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(current.port()));
		return current;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("stub server: http proxy 127.0.0.1:" + start().port());
	}

	StubServer(File dir) throws IOException {
		long now = System.currentTimeMillis();
		for (String line : Files.readAllLines(new File(dir, "seed.txt").toPath(), UTF8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			Map<String, String> r = new HashMap<String, String>();
			for (int i = 1; i < f.length; i++) {
				int eq = f[i].indexOf('=');
				r.put(f[i].substring(0, eq), f[i].substring(eq + 1));
			}
			if (r.containsKey("ago")) {
				r.put("time", String.valueOf(now - 60000L * Long.parseLong(r.remove("ago"))));
			}
			if (!r.containsKey("id")) {
				r.put("id", "r" + (++seq));
			}
			all(f[0]).add(r);
		}
		for (File f : new File(dir, "img").listFiles()) {
			files.put(f.getName(), Files.readAllBytes(f.toPath()));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The stored records of a type, for tests that need data the seed does not hold. */
	public synchronized List<Map<String, String>> records(String type) {
		return all(type);
	}

	/** The check code last issued to a mobile, as the SMS would bring it. */
	public synchronized String checkCode(String mobile) {
		return codes.get(mobile);
	}

	/** The position (lat,lng) a client last sent with updateLatLng, or null. */
	public synchronized String position(String clientId) {
		return positions.get(clientId);
	}

	/** Sets the version the update server offers for an app id (Constants.UPDATE_APP_ID). */
	public synchronized void setFileVersion(String app, String fileVersion) {
		find("version", "app", app).put("fileVersion", fileVersion);
	}

	/** Makes the account of a mobile a member, as buying membership would; for a test's own call only. */
	public synchronized void setMember(String mobile) {
		find("user", "mobile", mobile).put("member", "1");
	}

	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "text/plain; charset=utf-8";
		byte[] out;
		try {
			URI uri = ex.getRequestURI();
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> parts = new HashMap<String, byte[]>();
			form(uri.getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.contains("boundary=")) {
				multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), p, parts);
			} else {
				form(new String(body, RAW), p);
			}
			Object reply;
			synchronized (this) {
				reply = route(uri.getPath(), p, parts);
			}
			if (reply instanceof Unauthorised u) {
				status = 401;
				reply = u.body();
			}
			if (reply == null) {
				status = 404;
				out = new byte[0];
			} else if (reply instanceof byte[]) {
				out = (byte[]) reply;
				type = out.length > 1 && out[1] == 'P' ? "image/png" : "image/jpeg";
			} else {
				String s = (String) reply;
				out = s.getBytes(UTF8);
				type = (s.startsWith("<html") ? "text/html" : s.startsWith("<") ? "text/xml" : s.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(UTF8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Object route(String path, Map<String, String> p, Map<String, byte[]> parts) {
		String clientId = p.get("clientId");
		String me = sessions.get(clientId);
		long now = System.currentTimeMillis();
		if (path.startsWith("/files/")) {
			return files.get(path.substring(7));
		}
		switch (path) {
		// accounts
		case "/ivdrTour/user/getCheckCode.do": {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(p.get("mobile"), code);
			System.out.println("SMS to " + p.get("mobile") + ": 验证码 " + code);
			return "0;验证码已发送";
		}
		case "/ivdrTour/user/registerMobile.do": {
			if (!checkCodeOk(p)) {
				return "1;验证码错误";
			}
			if (find("user", "mobile", p.get("mobile")) != null) {
				return "2;号码已存在";
			}
			Map<String, String> u = record("user", "u");
			u.putAll(Map.of("gender", "1", "mobileOpen", "0", "emailOpen", "0", "member", "0"));
			u.putAll(fields(p, "mobile", "password", "displayName"));
			return "0;注册成功";
		}
		case "/ivdrTour/user/forgetPasswordMobile.do": {
			Map<String, String> u = find("user", "mobile", p.get("mobile"));
			if (!checkCodeOk(p)) {
				return "1;验证码错误";
			}
			if (u == null) {
				return "2;号码未注册";
			}
			u.put("password", p.get("password"));
			return "0;密码已重置";
		}
		case "/ivdrTour/user/checkMobileExist.do":
			return String.valueOf(find("user", "mobile", p.get("mobile")) != null);
		case "/ivdrTour/user/loginMobile.do": {
			Map<String, String> u = find("user", "mobile", p.get("mobile"));
			if (u == null || !u.get("password").equals(p.get("password"))) {
				return "1;手机号码或密码错误";
			}
			sessions.put(clientId, u.get("id"));
			return userXml(u);
		}
		case "/ivdrTour/user/logoutMobile.do":
			sessions.remove(clientId);
			return "0;已退出";
		case "/ivdrTour/user/updateLatLng.do":
			positions.put(clientId, p.get("lat") + "," + p.get("lng"));
			return "0;位置已更新";
		case "/ivdrTour/user/getUserInfo.do": {
			Map<String, String> u = find("user", "id", p.get("userId"));
			return u == null ? "<user></user>" : userXml(u);
		}
		case "/ivdrTour/user/updateMyPhotoAndInfo.do": {
			if (me == null || !me.equals(p.get("userId"))) {
				return "[401]";
			}
			Map<String, String> u = find("user", "id", me);
			u.putAll(fields(p, "displayName", "gender", "birthday", "signature", "mobile", "email", "mobileOpen", "emailOpen"));
			if (!parts.isEmpty()) {
				String name = "photo" + (++seq) + ".jpg";
				files.put(name, parts.values().iterator().next());
				u.put("photo", name);
				u.put("tag", String.valueOf(seq));
			}
			return result("0", "保存成功");
		}
		// scenes
		case "/ivdrTour/sceneInfo/getLabels.do": {
			String city = p.get("city");
			StringBuilder sb = new StringBuilder("<labels>");
			for (Map<String, String> l : all("label")) {
				if (!scenes(city, l.get("id")).isEmpty()) {
					sb.append("<label>").append(tags(l, "id", "name", "recommend")).append("</label>");
				}
			}
			for (Map<String, String> i : where("simage", "city", city)) {
				sb.append("<image>").append(tag("id", i.get("id"))).append(tag("src", url(i.get("src")))).append("</image>");
			}
			return sb.append("</labels>").toString();
		}
		case "/ivdrTour/sceneInfo/getLabelSceneList.do":
			return sceneList(scenes(p.get("city"), p.get("id")));
		case "/ivdrTour/sceneInfo/getImageSceneList.do": {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Map<String, String> i = find("simage", "id", p.get("id"));
			for (Map<String, String> s : all("scene")) {
				if (i != null && in(i.get("scenes"), s.get("id"))) {
					list.add(s);
				}
			}
			return sceneList(list);
		}
		case "/ivdrTour/sceneInfo/searchSceneList.do": {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> s : scenes(p.get("city"), null)) {
				if (s.get("name").contains(String.valueOf(p.get("searchName")))) {
					list.add(s);
				}
			}
			return sceneList(list);
		}
		case "/ivdrTour/sceneInfo/getSceneDetail.do": {
			Map<String, String> s = find("scene", "id", p.get("id"));
			if (s == null) {
				return "<scene></scene>";
			}
			StringBuilder sb = new StringBuilder("<scene>").append(tags(s, "id", "name", "abbr", "province", "city", "zone"));
			for (String img : s.get("imgs").split(",")) {
				sb.append(tag("img", url(img)));
			}
			sb.append(tags(s, "address", "tel", "openTime", "websize", "latlng", "marketPrice", "marketPriceDeclare", "discountPrice",
					"discountPriceDeclare", "vipPrice", "vipPriceDeclare", "specials", "features", "tourRecommend", "traffic", "freeCarline",
					"viewType", "viewClass", "topic", "bookTel"));
			return sb.append("</scene>").toString();
		}
		case "/ivdrTour/sceneInfo/getSceneListByLatlng.do": {
			double km = Double.parseDouble(p.get("distance"));
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> s : nearest(p.get("lat") + "," + p.get("lng"))) {
				if (Double.parseDouble(s.get("km")) <= km) {
					list.add(s);
				}
			}
			return sceneList(list);
		}
		case "/ivdrTour/member/mobileTicketDownload.do": {
			Map<String, String> s = find("scene", "id", p.get("sceneId"));
			if (me == null) {
				return new Unauthorised("401;请先登录");
			}
			if (s == null) {
				return "1;景区不存在";
			}
			if (!"1".equals(find("user", "id", me).get("member"))) {
				return "3;成为会员即可免费下载" + s.get("name") + "门票";
			}
			System.out.println("SMS to " + p.get("mobile") + ": " + s.get("name") + "电子门票 " + (++seq));
			return "0;" + s.get("name") + "电子门票已发送到" + p.get("mobile");
		}
		// camera images
		case "/cameraScene/camImg/imagesLastTime.do": {
			StringBuilder sb = new StringBuilder("<images>");
			for (Map<String, String> c : page(all("cam"), p.get("lastTime"), PAGE)) {
				int[] wh = size(files.get(c.get("file")));
				sb.append("<image>").append(tag("id", c.get("id"))).append(tag("url", url(c.get("file")))).append(tag("datetime", c.get("time")))
						.append(tag("sceneName", sceneName(c))).append(tags(c, "locationRemark")).append(tag("width", "" + wh[0]))
						.append(tag("height", "" + wh[1])).append("</image>");
			}
			return sb.append("</images>").toString();
		}
		case "/cameraScene/camImg/imageDetail.do": {
			Map<String, String> c = find("cam", "id", p.get("imageId"));
			if (c == null) {
				return "<img></img>";
			}
			c.put("readCount", String.valueOf(Integer.parseInt(c.get("readCount")) + 1));
			List<Map<String, String>> comments = newest(where("ccomment", "image", c.get("id")));
			List<Map<String, String>> approves = newest(where("approve", "image", c.get("id")));
			int[] wh = size(files.get(c.get("file")));
			StringBuilder sb = new StringBuilder("<img approve=\"" + approves.size() + "\" comment=\"" + comments.size() + "\">");
			sb.append(tag("imageId", c.get("id"))).append(tag("url", url(c.get("file")))).append(tag("width", "" + wh[0])).append(tag("height", "" + wh[1]))
					.append(tags(c, "location", "locationRemark", "remark")).append(tag("createTime", c.get("time")))
					.append(tag("myApprove", "" + (approved(c, me) != null))).append(tags(c, "readCount", "sceneId"))
					.append(tag("sceneName", sceneName(c))).append(who(c.get("userId"), true));
			for (Map<String, String> m : comments) {
				sb.append("<comment>").append(tag("commentId", m.get("id"))).append(who(m.get("userId"), true)).append(tags(m, "content"))
						.append(tag("time", m.get("time"))).append("</comment>");
			}
			for (Map<String, String> a : approves) {
				sb.append("<approve>").append(who(a.get("userId"), true)).append(tag("time", a.get("time"))).append("</approve>");
			}
			return sb.append("</img>").toString();
		}
		case "/cameraScene/camImg/approve.do":
		case "/cameraScene/camImg/unApprove.do":
		case "/cameraScene/camImg/comment.do": {
			Map<String, String> c = find("cam", "id", p.get("imageId"));
			if (me == null) {
				return new Unauthorised(result("401", "请先登录"));
			}
			if (c == null) {
				return result("1", "图片不存在");
			}
			Map<String, String> a = approved(c, me);
			if (path.endsWith("/comment.do")) {
				record("ccomment", "m").putAll(Map.of("image", c.get("id"), "userId", me, "content", String.valueOf(p.get("content"))));
				return result("0", "评论成功");
			} else if (path.endsWith("/unApprove.do")) {
				return all("approve").remove(a) ? result("0", "已取消赞") : result("1", "还没有赞过");
			} else if (a != null) {
				return result("1", "已经赞过了");
			}
			record("approve", "a").putAll(Map.of("image", c.get("id"), "userId", me));
			return result("0", "赞成功");
		}
		case "/cameraScene/UploadMultiReceiver": {
			if (me == null) {
				return new Unauthorised(result("401", "请先登录"));
			}
			byte[] data = parts.isEmpty() ? null : parts.values().iterator().next();
			if (data == null || size(data)[0] == 0) {
				return result("1", "图片无法识别");
			}
			Map<String, String> c = record("cam", "c");
			c.putAll(fields(p, "sceneId", "location", "locationRemark", "remark"));
			c.put("userId", me);
			c.put("readCount", "0");
			c.put("file", "up" + c.get("id") + ".jpg");
			files.put(c.get("file"), data);
			return result("0", "上传成功");
		}
		case "/cameraScene/camImg/myImages.do": {
			StringBuilder sb = new StringBuilder("<divs>");
			String day = null;
			for (Map<String, String> c : page(where("cam", "userId", p.get("id")), p.get("lastTime"), USER_PAGE)) {
				String d = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(c.get("time"))));
				if (!d.equals(day)) {
					sb.append(day == null ? "" : "</div>").append("<div>").append(tag("date", d));
					day = d;
				}
				sb.append("<image>").append(tag("imageId", c.get("id"))).append(tag("url", url(c.get("file")))).append(tag("datetime", c.get("time")))
						.append("</image>");
			}
			return sb.append(day == null ? "" : "</div>").append("</divs>").toString();
		}
		// invites
		case "/cameraScene/tourInvite/list.do": {
			StringBuilder sb = new StringBuilder("<invites>");
			for (Map<String, String> v : page(all("invite"), p.get("lastTime"), PAGE)) {
				sb.append(invite(v, false));
			}
			return sb.append("</invites>").toString();
		}
		case "/cameraScene/tourInvite/detail.do": {
			Map<String, String> v = find("invite", "id", p.get("id"));
			return v == null ? "<invite></invite>" : invite(v, true);
		}
		case "/cameraScene/tourInvite/comment.do":
		case "/cameraScene/tourInvite/publish.do": {
			if (me == null) {
				return "[401]";
			}
			if (path.endsWith("/publish.do")) {
				Map<String, String> v = record("invite", "v");
				v.putAll(fields(p, "content", "travelTime", "deadline"));
				v.put("userId", me);
				return result("0", "发布成功");
			}
			if (find("invite", "id", p.get("id")) == null) {
				return result("1", "邀约不存在");
			}
			record("icomment", "m").putAll(Map.of("invite", p.get("id"), "userId", me, "content", String.valueOf(p.get("content"))));
			return result("0", "评论成功");
		}
		// update server, geocode and coordinate conversion
		case "/AppMgr/app/reqXml.do": {
			Map<String, String> v = find("version", "app", p.get("id"));
			return v == null ? "<resp><respCode>1</respCode></resp>" : "<resp>" + tag("respCode", "0") + tags(v, "fileVersion", "downloadUrl") + "</resp>";
		}
		case "/maps/api/geocode/json":
			// The reply is the address of the seeded scene nearest the point, however far away it
			// is, with one result that holds only formatted_address; Google's geocoding service
			// instead gives the address at the point itself, often in several results, each with
			// further fields such as address_components and geometry, and a status other than OK
			// when nothing is found.
			return "{\"results\":[{\"formatted_address\":\"" + nearest(p.get("latlng")).get(0).get("address") + "\"}],\"status\":\"OK\"}";
		case "/ag/coord/convert": {
			// Only x (longitude) and y (latitude) are read, so this always converts WGS-84 to
			// BD-09, unlike Baidu's conversion service, whose from and to parameters choose the
			// two coordinate systems.
			double[] bd = wgsToBaidu(Double.parseDouble(p.get("y")), Double.parseDouble(p.get("x")));
			return "{\"error\":0,\"x\":\"" + base64(bd[1]) + "\",\"y\":\"" + base64(bd[0]) + "\"}";
		}
		// pages the WebViews open
		case "/ivdrTour/local/indexMobile.do": {
			String pos = positions.containsKey(clientId) ? positions.get(clientId) : all("city").get(0).get("latlng");
			List<String> items = new ArrayList<String>();
			for (Map<String, String> s : nearest(pos).subList(0, Math.min(5, all("scene").size()))) {
				items.add(esc(s.get("name") + "　" + s.get("km") + " km　" + s.get("address")));
			}
			return page("身边的景点", items);
		}
		case "/ivdrTour/touristGuider/recommend.do": {
			List<String> items = new ArrayList<String>();
			for (Map<String, String> s : all("scene")) {
				for (String l : s.get("labels").split(",")) {
					if ("1".equals(find("label", "id", l).get("recommend"))) {
						items.add(esc(s.get("city") + "·" + s.get("name") + "：" + s.get("features")));
						break;
					}
				}
			}
			return page("推荐景点", items);
		}
		case "/ivdrTour/member/sceneTicket.do": {
			List<String> items = new ArrayList<String>();
			for (Map<String, String> s : all("scene")) {
				if (!s.get("vipPrice").isEmpty()) {
					items.add(esc(s.get("name") + "　会员价 " + s.get("vipPrice")));
				}
			}
			return page("VIP专区", items);
		}
		case "/ivdrTour/tour/index_tour_line.do": {
			List<String> items = new ArrayList<String>();
			for (Map<String, String> l : all("line")) {
				StringBuilder names = new StringBuilder();
				for (String id : l.get("scenes").split(",")) {
					names.append(names.length() > 0 ? "、" : "").append(find("scene", "id", id).get("name"));
				}
				items.add(esc(l.get("name") + "（" + names + "）￥" + l.get("price")));
			}
			return page("度假线路", items);
		}
		case "/ivdrTour/hotelTest/search.do": {
			List<String> items = new ArrayList<String>();
			for (Map<String, String> h : all("hotel")) {
				items.add(esc(h.get("name") + "　" + h.get("city") + h.get("address") + "　￥" + h.get("price")));
			}
			return page("酒店", items);
		}
		case "/cameraScene/camImg/imageDetailWap.do": {
			Map<String, String> c = find("cam", "id", p.get("imageId"));
			return c == null ? null : page(sceneName(c), Arrays.asList("<img src=\"" + url(c.get("file")) + "\">", esc(c.get("remark"))));
		}
		}
		return null;
	}

	/** A reply sent with HTTP status 401: the client is not logged in. */
	record Unauthorised(String body) {
	}

	private boolean checkCodeOk(Map<String, String> p) {
		String code = codes.get(p.get("mobile"));
		return code != null && code.equals(p.get("checkCode")) && codes.remove(p.get("mobile")) != null;
	}

	private List<Map<String, String>> all(String type) {
		List<Map<String, String>> list = store.get(type);
		if (list == null) {
			store.put(type, list = new ArrayList<Map<String, String>>());
		}
		return list;
	}

	private List<Map<String, String>> where(String type, String key, String value) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : all(type)) {
			if (r.get(key) != null && r.get(key).equals(value)) {
				list.add(r);
			}
		}
		return list;
	}

	private Map<String, String> find(String type, String key, String value) {
		List<Map<String, String>> list = where(type, key, value);
		return list.isEmpty() ? null : list.get(0);
	}

	/** A new record of the type with a fresh id and the current time. */
	private Map<String, String> record(String type, String prefix) {
		Map<String, String> r = new HashMap<String, String>();
		r.put("id", prefix + (++seq));
		r.put("time", String.valueOf(System.currentTimeMillis()));
		all(type).add(r);
		return r;
	}

	private static Map<String, String> fields(Map<String, String> p, String... keys) {
		Map<String, String> r = new HashMap<String, String>();
		for (String k : keys) {
			if (p.get(k) != null) {
				r.put(k, p.get(k));
			}
		}
		return r;
	}

	private static boolean in(String csv, String value) {
		return Arrays.asList(csv.split(",")).contains(value);
	}

	/** Scenes of the city, with the label when one is given. */
	private List<Map<String, String>> scenes(String city, String label) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : where("scene", "city", city)) {
			if (label == null || in(s.get("labels"), label)) {
				list.add(s);
			}
		}
		return list;
	}

	/** All scenes, nearest first, each with its distance from lat,lng under "km". */
	private List<Map<String, String>> nearest(String latlng) {
		String[] a = latlng.split(",");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : all("scene")) {
			String[] b = s.get("latlng").split(",");
			double km = km(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(b[0]), Double.parseDouble(b[1]));
			s.put("km", String.format("%.1f", km));
			list.add(s);
		}
		list.sort((x, y) -> Double.compare(Double.parseDouble(x.get("km")), Double.parseDouble(y.get("km"))));
		return list;
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	private static List<Map<String, String>> newest(List<Map<String, String>> list) {
		List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(list);
		sorted.sort((x, y) -> Long.compare(Long.parseLong(y.get("time")), Long.parseLong(x.get("time"))));
		return sorted;
	}

	/** One page of size records, newest first, older than lastTime (epoch ms; anything else = from the newest). */
	private static List<Map<String, String>> page(List<Map<String, String>> list, String lastTime, int size) {
		long before = Long.MAX_VALUE;
		try {
			before = Long.parseLong(lastTime);
		} catch (Exception e) {
		}
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : newest(list)) {
			if (Long.parseLong(r.get("time")) < before && out.size() < size) {
				out.add(r);
			}
		}
		return out;
	}

	private Map<String, String> approved(Map<String, String> cam, String userId) {
		for (Map<String, String> a : where("approve", "image", cam.get("id"))) {
			if (a.get("userId").equals(userId)) {
				return a;
			}
		}
		return null;
	}

	private String sceneName(Map<String, String> cam) {
		Map<String, String> s = find("scene", "id", cam.get("sceneId"));
		return s == null ? "" : s.get("name");
	}

	private String sceneList(List<Map<String, String>> list) {
		StringBuilder sb = new StringBuilder("<scenes>");
		for (Map<String, String> s : list) {
			sb.append("<scene>").append(tags(s, "id", "name")).append(tag("img", url(s.get("imgs").split(",")[0])))
					.append(tags(s, "address", "tel", "openTime", "latlng", "marketPrice", "marketPriceDeclare", "discountPrice",
							"discountPriceDeclare", "vipPrice", "vipPriceDeclare", "specials", "bookTel"))
					.append("</scene>");
		}
		return sb.append("</scenes>").toString();
	}

	private String invite(Map<String, String> v, boolean withComments) {
		List<Map<String, String>> comments = newest(where("icomment", "invite", v.get("id")));
		StringBuilder sb = new StringBuilder("<invite>").append(tag("id", v.get("id"))).append(who(v.get("userId"), false))
				.append(tag("commentCount", "" + comments.size())).append(tags(v, "content")).append(tag("createTime", v.get("time")));
		for (int i = 0; withComments && i < comments.size(); i++) {
			Map<String, String> m = comments.get(i);
			sb.append("<comment>").append(who(m.get("userId"), false)).append(tags(m, "content")).append(tag("time", m.get("time"))).append("</comment>");
		}
		return sb.append("</invite>").toString();
	}

	/** A user's fields in the names of the image replies (cam) or of the invite replies; no userImg for a user without a photo. */
	private String who(String userId, boolean cam) {
		Map<String, String> u = find("user", "id", userId);
		if (u == null) {
			u = new HashMap<String, String>();
		}
		String img = photo("userImg", u);
		return cam ? tag("userId", userId) + tag("username", u.get("mobile")) + img + tag("userTag", u.get("tag")) + tag("userDisplayName", u.get("displayName"))
				: tag("userId", userId) + tag("displayName", u.get("displayName")) + tag("username", u.get("mobile")) + tag("tag", u.get("tag")) + img;
	}

	private String userXml(Map<String, String> u) {
		return "<user>" + tag("id", u.get("id")) + tag("username", u.get("mobile"))
				+ tags(u, "displayName", "gender", "birthday", "signature", "mobile", "mobileOpen", "email", "emailOpen") + photo("photo", u)
				+ tag("tag", u.get("tag")) + "</user>";
	}

	/** The element of a user's photo URL, left out when the user has none. */
	private static String photo(String name, Map<String, String> u) {
		String url = url(u.get("photo"));
		return url.isEmpty() ? "" : tag(name, url);
	}

	private static String result(String code, String msg) {
		return "<result>" + tag("code", code) + tag("msg", msg) + "</result>";
	}

	private static String page(String title, List<String> items) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1><ul>");
		for (String item : items) {
			sb.append("<li>").append(item).append("</li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	private static String tags(Map<String, String> r, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			sb.append(tag(k, r.get(k)));
		}
		return sb.toString();
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	/** XML/HTML text. */
	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String url(String file) {
		return file == null || file.isEmpty() ? "" : BASE + "/files/" + file;
	}

	private static String base64(double d) {
		return Base64.getEncoder().encodeToString(String.valueOf(d).getBytes(UTF8));
	}

	/** Width and height of an image, {0, 0} when unreadable. */
	private static int[] size(byte[] data) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			return new int[] { image.getWidth(), image.getHeight() };
		} catch (Exception e) {
			return new int[] { 0, 0 };
		}
	}

	/** A query or x-www-form-urlencoded body (bytes as ISO-8859-1 chars); values may come unencoded UTF-8. */
	private static void form(String s, Map<String, String> p) {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				String v = new String(kv.substring(eq + 1).getBytes(RAW), UTF8);
				try {
					v = URLDecoder.decode(v, UTF8);
				} catch (IllegalArgumentException e) {
				}
				p.put(kv.substring(0, eq), v);
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> parts) {
		for (String part : new String(body, RAW).split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !m.find() || m.start() > head) {
				continue;
			}
			byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(RAW);
			if (part.substring(0, head).contains("filename=")) {
				parts.put(m.group(1), value);
			} else {
				p.put(m.group(1), new String(value, UTF8));
			}
		}
	}

	/** WGS-84 to GCJ-02 (the published Krasovsky-ellipsoid formula), then GCJ-02 to BD-09: {lat, lng}. */
	static double[] wgsToBaidu(double lat, double lng) {
		double pi = Math.PI, x = lng - 105, y = lat - 35, a = 6378245.0, ee = 0.00669342162296594323;
		double wave = (20 * Math.sin(6 * x * pi) + 20 * Math.sin(2 * x * pi)) * 2 / 3;
		double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + wave
				+ (20 * Math.sin(y * pi) + 40 * Math.sin(y / 3 * pi)) * 2 / 3 + (160 * Math.sin(y / 12 * pi) + 320 * Math.sin(y * pi / 30)) * 2 / 3;
		double dLng = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + wave
				+ (20 * Math.sin(x * pi) + 40 * Math.sin(x / 3 * pi)) * 2 / 3 + (150 * Math.sin(x / 12 * pi) + 300 * Math.sin(x / 30 * pi)) * 2 / 3;
		double rad = lat / 180 * pi, magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
		double gLat = lat + dLat * 180 / (a * (1 - ee) / (magic * sq) * pi);
		double gLng = lng + dLng * 180 / (a / sq * Math.cos(rad) * pi);
		double xp = pi * 3000 / 180, z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * xp);
		double t = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * xp);
		return new double[] { z * Math.sin(t) + 0.006, z * Math.cos(t) + 0.0065 };
	}
}
