// Stand-in for the app's backend: the state its server keeps in memory, and the reply objects made from it.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Everything the server knows. Reply objects carry the keys the app's beans read. Picture paths
 * of the seed start with "/" and get the server's address in front when they are sent.
 */
final class Store {

	/** Seed file, relative to the working directory (the project root, where Maven runs). */
	static final String SEED = "stubs/standin/seed.json";

	/** Upload names stay unique for the whole run, across resets, so no URL gets new content. */
	private static final AtomicLong UPLOADS = new AtomicLong();
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	final String base;

	List<Object> cities;
	Map<String, Object> version;
	String about;
	final Set<String> seedPictures = new HashSet<String>();

	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	final Map<String, Long> sessions = new HashMap<String, Long>();
	final Map<Long, Map<String, Object>> shops = new LinkedHashMap<Long, Map<String, Object>>();
	final List<Comment> comments = new ArrayList<Comment>();
	final Map<Long, Map<String, Object>> orders = new LinkedHashMap<Long, Map<String, Object>>();
	final List<Fav> favs = new ArrayList<Fav>();
	final Map<Long, Pet> pets = new LinkedHashMap<Long, Pet>();
	final List<Pic> pics = new ArrayList<Pic>();
	final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
	final Map<String, Dialog> dialogs = new LinkedHashMap<String, Dialog>();
	final List<Msg> msgs = new ArrayList<Msg>();
	final List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> weiboPosts = new ArrayList<Map<String, Object>>();
	final Map<String, String> phoneCodes = new HashMap<String, String>();
	final Map<String, Upload> uploads = new HashMap<String, Upload>();

	long nextUser = 1, nextComment = 1, nextOrder = 1, nextPet = 1, nextPic = 1, nextPost = 1,
			nextMsg = 1, nextFav = 1, nextWeibo = 1;

	static final class User {
		long id;
		String name = "", avatar = "", mobile = "", email = "", gender = "", password = "", pushToken = "";
		Map<String, Object> qq, weibo;
	}

	static final class Comment {
		long id, shopId, uid, orderId, addTime;
		int score;
		String content;
	}

	static final class Fav {
		long seq, uid, id;
		String type;
	}

	static final class Pet {
		long id, uid, addTime;
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		boolean hasLoc;
		double lng, lat;
		int likes;
		long nextInc = 1;
	}

	static final class Pic {
		long id, incId, petId, addTime;
		String src, title;
		int width, height;
	}

	static final class Post {
		long id, uid, addTime;
		/** "lingyang", or the find type "pet" (lost pet) / "owner" (found pet). */
		String kind;
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		final List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
		boolean hasLoc;
		double lng, lat;
		int likes;
	}

	static final class Dialog {
		String id;
		long from, to, shopId, addTime;
		String content = "";
		final Map<Long, Integer> unread = new HashMap<Long, Integer>();
	}

	static final class Msg {
		long id, from, addTime;
		String dialogId, content;
	}

	static final class Upload {
		byte[] bytes;
		String type;
		int[] size;
	}

	@SuppressWarnings("unchecked")
	Store(String base) {
		this.base = base;
		Map<String, Object> seed;
		try {
			seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(new File(SEED).toPath()),
					StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("stand-in seed " + new File(SEED).getAbsolutePath(), e);
		}
		cities = (List<Object>) seed.get("cities");
		version = (Map<String, Object>) seed.get("version");
		about = (String) seed.get("about");
		for (Object o : (List<Object>) seed.get("users")) {
			Map<String, Object> m = (Map<String, Object>) o;
			User u = new User();
			u.id = num(m.get("id"));
			u.name = str(m.get("name"));
			u.avatar = str(m.get("avatar"));
			u.mobile = str(m.get("mobile"));
			u.password = str(m.get("password"));
			u.gender = str(m.get("gender"));
			users.put(u.id, u);
			nextUser = Math.max(nextUser, u.id + 1);
			seedPicture(u.avatar);
		}
		for (Object o : (List<Object>) seed.get("shops")) {
			Map<String, Object> m = (Map<String, Object>) o;
			shops.put(num(m.get("shop_id")), m);
			seedPicture((String) m.get("shop_logo"));
			for (Object p : (List<Object>) m.get("shop_album")) {
				seedPicture((String) p);
			}
		}
		for (Object o : (List<Object>) seed.get("notices")) {
			notices.add((Map<String, Object>) o);
		}
	}

	private void seedPicture(String path) {
		if (path != null && path.startsWith("/img/")) {
			seedPictures.add(original(path));
		}
	}

	// ---------------------------------------------------------------- helpers

	static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	static long num(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : 0L;
	}

	static double dbl(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : 0.0;
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	/** A path of the seed gets the server's address; full URLs stay as they are. */
	String url(String p) {
		return p != null && p.startsWith("/") ? base + p : str(p);
	}

	/**
	 * The stored picture behind a URL path: the size suffix the screens put before the extension
	 * ("_640x420_7", "_624x420_1", "_640x") is dropped.
	 */
	static String original(String path) {
		return path.replaceFirst("_\\d+x\\d*(_\\d+)?(\\.[A-Za-z0-9]+)$", "$2");
	}

	/** The derived picture name a real server would hand out for list and album use. */
	static String albumSize(String src) {
		int dot = src.lastIndexOf('.');
		int slash = src.lastIndexOf('/');
		if (dot <= slash) {
			return src + "_640x420_7";
		}
		return src.substring(0, dot) + "_640x420_7" + src.substring(dot);
	}

	String addUpload(byte[] bytes, String fileName) {
		String ext = "jpg";
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot >= 0 && dot < fileName.length() - 1) {
			ext = fileName.substring(dot + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
		}
		String name = "u" + UPLOADS.incrementAndGet() + "-" + RUN + "." + (ext.length() == 0 ? "jpg" : ext);
		Upload u = new Upload();
		u.bytes = bytes;
		u.type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : "image/jpeg";
		u.size = Media.size(bytes);
		uploads.put(name, u);
		return "/upload/" + name;
	}

	/** Size of an uploaded picture named by its URL (any derived form), or null. */
	int[] uploadSize(String src) {
		int i = src.indexOf("/upload/");
		if (i < 0) {
			return null;
		}
		Upload u = uploads.get(original(src.substring(i + "/upload/".length())));
		return u == null ? null : u.size;
	}

	User sessionUser(String token) {
		Long uid = token == null ? null : sessions.get(token);
		return uid == null ? null : users.get(uid);
	}

	/** City names compare without a trailing 市 ("北京" and "北京市" are one city). */
	static boolean sameCity(String a, String b) {
		return cityKey(a).equals(cityKey(b));
	}

	private static String cityKey(String c) {
		c = str(c).trim();
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	/** Great-circle distance in km. */
	static double km(double lng1, double lat1, double lng2, double lat2) {
		double r = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Distance as sent: km to the metre, and at least one metre, since the lists page on "lastdis"
	 * and the app leaves a cursor of 0 out of the next request.
	 */
	static double dis(double km) {
		return Math.max(0.001, Math.round(km * 1000.0) / 1000.0);
	}

	// ---------------------------------------------------------------- reply objects

	Map<String, Object> me(User u, String verify) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", u.id);
		m.put("verify", verify);
		m.put("name", u.name);
		m.put("avatar", url(u.avatar));
		m.put("mobile", u.mobile);
		m.put("gender", u.gender);
		m.put("email", u.email);
		if (u.qq != null) {
			m.put("qq", new LinkedHashMap<String, Object>(u.qq));
		}
		if (u.weibo != null) {
			m.put("weibo", new LinkedHashMap<String, Object>(u.weibo));
		}
		return m;
	}

	String userName(long uid) {
		User u = users.get(uid);
		return u == null ? "" : u.name;
	}

	String userAvatar(long uid) {
		User u = users.get(uid);
		return u == null ? "" : url(u.avatar);
	}

	Map<String, Object> comment(Comment c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", c.id);
		m.put("uid", c.uid);
		m.put("name", userName(c.uid));
		m.put("avatar", userAvatar(c.uid));
		m.put("content", c.content);
		m.put("score", c.score);
		m.put("add_time", c.addTime);
		return m;
	}

	/** A shop as the lists and the detail read it; dis only when a position was given. */
	@SuppressWarnings("unchecked")
	Map<String, Object> shop(Map<String, Object> s, Double dis) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(s);
		long id = num(s.get("shop_id"));
		m.remove("neighborhood");
		m.put("shop_logo", url((String) s.get("shop_logo")));
		List<Object> album = new ArrayList<Object>();
		for (Object p : (List<Object>) s.get("shop_album")) {
			album.add(url((String) p));
		}
		m.put("shop_album", album);
		m.put("shop_pic_count", album.size());
		Comment latest = null;
		int n = 0;
		double sum = 0;
		for (Comment c : comments) {
			if (c.shopId == id) {
				n++;
				sum += c.score;
				if (latest == null || c.id > latest.id) {
					latest = c;
				}
			}
		}
		if (n > 0) {
			m.put("shop_score", Math.round(sum / n * 10.0) / 10.0);
			m.put("comment", comment(latest));
		}
		if (dis != null) {
			m.put("dis", dis);
		}
		return m;
	}

	Map<String, Object> pet(Pet p, Double dis) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", p.id);
		m.put("pet_name", str(p.fields.get("pet_name")));
		m.put("pet_type", str(p.fields.get("pet_type")));
		m.put("pet_varieties", str(p.fields.get("pet_varieties")));
		m.put("pet_birthday", str(p.fields.get("pet_birthday")));
		m.put("pet_gender", str(p.fields.get("pet_gender")));
		m.put("pet_size", str(p.fields.get("pet_size")));
		m.put("pet_avatar", url(p.fields.get("pet_avatar")));
		m.put("like_num", p.likes);
		int count = 0;
		for (Pic pic : pics) {
			if (pic.petId == p.id) {
				count++;
			}
		}
		m.put("pic_count", count);
		m.put("owner_uid", p.uid);
		m.put("owner_name", userName(p.uid));
		m.put("owner_avatar", userAvatar(p.uid));
		if (dis != null) {
			m.put("dis", dis);
		}
		return m;
	}

	Map<String, Object> pic(Pic p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", p.id);
		m.put("inc_id", p.incId);
		m.put("src", p.src);
		m.put("title", p.title);
		m.put("add_time", p.addTime);
		m.put("width", p.width);
		m.put("height", p.height);
		return m;
	}

	Map<String, Object> post(Post p, Double dis) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", p.id);
		m.put("uid", p.uid);
		m.put("user_name", userName(p.uid));
		m.put("user_avatar", userAvatar(p.uid));
		for (Map.Entry<String, String> e : p.fields.entrySet()) {
			m.put(e.getKey(), e.getValue());
		}
		if (!p.kind.equals("lingyang")) {
			m.put("type", p.kind);
		}
		List<Object> pd = new ArrayList<Object>();
		for (Map<String, Object> pic : p.pics) {
			pd.add(new LinkedHashMap<String, Object>(pic));
		}
		m.put("pic_data", pd);
		m.put("pet_avatar", p.pics.isEmpty() ? "" : str(p.pics.get(0).get("src")));
		m.put("like_num", p.likes);
		m.put("add_time", p.addTime);
		if (p.hasLoc) {
			m.put("lon", p.lng);
			m.put("lat", p.lat);
		}
		m.put("href", "http://www.petcare.example/" + (p.kind.equals("lingyang") ? "lingyang" : "find") + "/"
				+ p.id + ".html");
		if (dis != null) {
			m.put("dis", dis);
		}
		return m;
	}

	/** The user on the other side of a dialogue, as seen by viewer. */
	long partner(Dialog d, long viewer) {
		return viewer == d.from ? d.to : d.from;
	}

	Map<String, Object> dialog(Dialog d, long viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", d.id);
		m.put("from", d.from);
		m.put("to", d.to);
		m.put("from_name", userName(d.from));
		m.put("from_avatar", userAvatar(d.from));
		Map<String, Object> shop = d.shopId > 0 ? shops.get(d.shopId) : null;
		if (shop != null) {
			m.put("to_name", str(shop.get("shop_name")));
			m.put("to_avatar", url((String) shop.get("shop_logo")));
		} else {
			m.put("to_name", userName(d.to));
			m.put("to_avatar", userAvatar(d.to));
		}
		m.put("shop_id", d.shopId);
		m.put("uid", partner(d, viewer));
		m.put("content", d.content);
		m.put("add_time", d.addTime);
		Integer unread = d.unread.get(viewer);
		m.put("un_read_num", unread == null ? 0 : unread.intValue());
		return m;
	}

	Map<String, Object> msg(Msg x, Dialog d, long viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", x.id);
		m.put("from", x.from);
		m.put("to_uid", partner(d, viewer));
		m.put("to_shop_id", d.shopId);
		m.put("add_time", x.addTime);
		m.put("content", x.content);
		return m;
	}
}
