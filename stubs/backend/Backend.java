/*
 * Backend: a stand-in for the app's own backend server, which fed com.zalralor.app_854 all its
 * content as XML plist feeds and took its comments, likes and other posts. That server can't be
 * had, so this one plays its part on the local machine, for development and tests. JDK only.
 *
 *   java stubs/backend/Backend.java [port] [dataDir]      (defaults: 8854, stubs/backend/data)
 *   Backend b = Backend.start(8854, new File("stubs/backend/data")); ... b.stop();
 *
 * Feeds: a GET answers with the plist document of the longest leading part of its path that has
 * one: data/news.plist serves every /news/... URL unless e.g. data/news/854.plist exists. Detail
 * endpoints are answered with the document of their list (ALIASES). Of a feed that takes a page or
 * a category, only the rows of that page (30 a page) and category (category_id) are answered, so a
 * page past the last or a category without rows is an empty list (feed); items are the rows of the
 * type and category asked for. Images and media under data/ are served by path. Comments are kept
 * by item (data/comments/...), show photos by show (data/show_photos/{band}/{show}), favourites
 * by device (data/favorites/{dev}); one that has none answers an empty list. Extras answer the one
 * extra asked for (at any depth of data/extras.plist) and its children.
 * Writes change the documents in memory, so the next GET shows them (the files stay as they are):
 * comments, flags, favourites, likes, "going", show photos, a video's plays. Uploaded files go to
 * data/uploads/, the mailing-list and location posts are appended to data/mailing_list.log and
 * data/locations.log. A write answers true (likes and "going": 1) only when it was done, else
 * false (0).
 * Twitter sign-in accepts the user:pass lines of data/twitter_accounts.txt; a share to Twitter is
 * checked against them in the same way and appended to data/twitter_posts.log.
 * Image URLs in the documents are written as http://localhost:8854/...; on another port they are
 * rewritten to it when served.
 */
package com.zalralor.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
	public static final int DEFAULT_PORT = 8854;
	static final int PAGE_SIZE = 30; // rows a page, as the app counts its pages
	/**
	 * Documents on disk name this base; plist() rewrites it to the real port when serving.
	 */
	static final String DATA_BASE = "http://localhost:8854";
	static final String DTD_PUBLIC = "-//Apple//DTD PLIST 1.0//EN";
	static final String DTD_SYSTEM = "http://www.apple.com/DTDs/PropertyList-1.0.dtd";
	static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist PUBLIC \"" + DTD_PUBLIC + "\" \"" + DTD_SYSTEM + "\">\n<plist version=\"1.0\">\n";
	static final String AVATAR = DATA_BASE + "/images/avatar_default.png";

	// Endpoints answered with the document of another one (the models pick the item by guid).
	static final Map<String, String> ALIASES = Map.of("news_page", "news", "news_detail", "news", "photos_page", "photos",
			"videos_page", "videos", "videos_detail", "videos", "music_detail", "music", "tours_detail", "tours");
	// Documents that hold items a favourite can name: document, array key, favourite type.
	static final String[][] ITEM_DOCS = { { "music", "tracks", "music" }, { "news", "news", "news" }, { "photos", "photos", "photos" },
			{ "videos", "videos", "videos" }, { "tours", "shows", "shows" }, { "discography", "albums", "albums" },
			{ "items", "items", "items" }, { "show_photos", "photos", "showphotos" } };
	// The array of rows of the feeds that are not named after it.
	static final Map<String, String> FEED_ARRAYS = Map.of("tours", "shows", "music", "tracks", "discography", "albums");
	static final Map<String, String> MEDIA_TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
			"gif", "image/gif", "mp3", "audio/mpeg", "wav", "audio/wav", "mp4", "video/mp4");

	/**
	 * A route's reply: status code, content type and body bytes.
	 */
	record Answer(int code, String type, byte[] body) {
	}

	record Part(String name, String filename, byte[] data) {
	}

	private final HttpServer server;
	private final ExecutorService pool;
	private final File dataDir;
	private final String base;
	/**
	 * A document read once stays here and is changed in place; its file is not read again, so
	 * edits on disk show only after a restart.
	 */
	private final Map<String, Document> docs = new HashMap<>(); // path under data/ without .plist -> document, once read
	private final Set<String> counted = new HashSet<>(); // likes and "going" already counted: what/device/id
	private final Map<String, String> signedIn = new HashMap<>(); // device -> Twitter user
	private final Map<String, String[]> locations = new HashMap<>(); // device -> last latitude, longitude
	/**
	 * Comments, show photos and favourites all draw ids from this one counter, so no two repeat
	 * within a run.
	 */
	private int nextId = 20000;
	private boolean verbose;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Backend b = start(port, new File(args.length > 1 ? args[1] : "stubs/backend/data"));
		b.verbose = true;
		System.out.println("Backend stand-in on " + b.base + ", data " + b.dataDir.getAbsolutePath());
	}

	/** Starts serving dataDir on localhost:port. */
	public static Backend start(int port, File dataDir) throws IOException {
		return new Backend(port, dataDir);
	}

	private Backend(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		// Bound to loopback only; port 0 takes a free port, which base reads back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://localhost:" + server.getAddress().getPort();
		// Four threads take requests, but route runs under the lock in handle, so documents and
		// maps see one request at a time.
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		Answer a;
		try {
			String[] seg = segments(ex.getRequestURI().getRawPath());
			// The body is read outside the lock, so a slow upload does not hold other requests.
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				a = route(ex.getRequestMethod(), seg, ex.getRequestHeaders(), body);
			}
			// An unrouted request, or a feed or file not found, gives 404.
			if (a == null)
				a = text(404, "not found");
		} catch (Exception e) {
			// Any failure, such as a malformed plist on disk, becomes a 500 with the exception
			// text as body.
			a = text(500, String.valueOf(e));
		}
		if (verbose)
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + a.code());
		send(ex, a);
	}

	private Answer route(String method, String[] s, Headers headers, byte[] body) throws Exception {
		if (s.length == 0)
			return null;
		boolean post = method.equals("POST");
		Map<String, String> form = new LinkedHashMap<>();
		Part image = null;
		if (post) {
			// A missing header gives "null", which is read as a urlencoded body.
			String type = String.valueOf(headers.getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				for (Part p : multipart(body, type)) {
					// A part with a filename is the upload; of several, the last wins.
					if (p.filename() != null)
						image = p;
					else
						form.put(p.name(), new String(p.data(), UTF_8));
				}
			} else {
				for (String pair : new String(body, UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					// Pairs without '=' or with an empty name are dropped; a repeated name keeps
					// its last value.
					if (eq > 0)
						form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		switch (s[0]) {
		case "comments":
			return comments(s);
		case "comments_post":
			// A GET here answers 404.
			return post ? text(postComment(s, form, image)) : null;
		case "comments_login_twitter":
			return text(signIn(at(s, 1), at(s, 2), at(s, 3)));
		case "comments_login_twitter_reset":
			// true only when the device was signed in.
			return text(String.valueOf(signedIn.remove(at(s, 1)) != null));
		case "item_like":
			return text(like("items", "items", at(s, 1), at(s, 2)));
		case "music_like":
			return text(like("music", "tracks", at(s, 1), at(s, 2)));
		case "post_going":
			return text(going(at(s, 1), at(s, 2)));
		case "tours_going_users":
			Document users = goingUsers(at(s, 2));
			if (users != null)
				return plist(users);
			// An unknown show falls through to the file and feed lookup below, which answers 404
			// unless data/ has a document of that path.
			break;
		case "post_show_photos":
			return post ? text(postShowPhoto(at(s, 1), at(s, 2), at(s, 3), form, image)) : null;
		case "favorites":
			// Only add needs a POST; remove and index answer any method.
			if (at(s, 1).equals("add") && post)
				return text(addFavorite(at(s, 3), form));
			if (at(s, 1).equals("remove"))
				return text(removeFavorite(at(s, 3), at(s, 4)));
			if (at(s, 1).equals("index"))
				return plist(favorites(at(s, 3), false));
			break;
		case "mailing_list_post":
			// Both name and email must be present and non-empty.
			if (form.getOrDefault("name", "").isEmpty() || form.getOrDefault("email", "").isEmpty())
				return text("false");
			append("mailing_list.log", at(s, 2), form);
			return text("true");
		case "location_logger":
			String dev = form.get("device_id"), lat = form.get("latitude"), lon = form.get("longitude");
			if (dev == null || lat == null || lon == null)
				return text("false");
			// Kept for the near-me comment pages and as the position of the device's later
			// comments.
			locations.put(dev, new String[] { lat, lon });
			append("locations.log", dev, form);
			return text("true");
		case "video_click":
			// A play counts only on a video found by id or guid; the answer says whether it was.
			Element video = findRow(doc("videos"), "videos", at(s, 2));
			if (video != null)
				bump(video, "plays");
			return text(String.valueOf(video != null));
		case "share":
			return post ? text(share(at(s, 2), form)) : null;
		case "flag_comment":
			return text(flagComment(at(s, 2)));
		case "push_service":
			return pushService(at(s, 3));
		case "show_photos":
			Document photos = doc(String.join("/", s[0], at(s, 1), at(s, 2)));
			// A show without photos gets an empty list, not 404.
			return plist(photos == null ? newDoc("photos", false) : photos);
		case "search":
			return search(at(s, 3));
		case "extras":
			Document extra = extra(at(s, 3));
			if (extra != null)
				return plist(extra);
			break;
		case "twitter":
		case "twitter_account":
			return new Answer(200, "text/html; charset=utf-8", ("<html><body><h1>@" + at(s, 1).replace("<", "&lt;") + "</h1></body></html>").getBytes(UTF_8));
		}
		// Only GETs reach files and feeds; any other POST gets 404.
		if (post)
			return null;
		File f = new File(dataDir, String.join("/", s));
		// A name without a dot gives the whole name as extension, which is no known type.
		String type = MEDIA_TYPES.get(f.getName().replaceAll(".*\\.", "").toLowerCase());
		if (type != null && safe(s, s.length) && f.isFile())
			return new Answer(200, type, Files.readAllBytes(f.toPath()));
		String key = lookup(s);
		return key == null ? null : feed(s, key);
	}

	// ---- feeds

	/** The key of the document for the longest leading part of the path that has one. */
	private String lookup(String[] s) throws Exception {
		// Cloned so the alias does not reach s: feed() still switches on the first segment as
		// asked, so e.g. news_detail gets the whole news document.
		String[] t = s.clone();
		t[0] = ALIASES.getOrDefault(t[0], t[0]);
		// e.g. news/854/d1/plist/2 tries that key, then news/854/d1/plist, and so on down to news.
		for (int n = t.length; n > 0; n--) {
			String key = String.join("/", Arrays.copyOf(t, n));
			// Checked before doc(), which reads a file of that name.
			if (safe(t, n) && doc(key) != null)
				return key;
		}
		return null;
	}

	/** Whether the first n segments name a path inside data/. */
	private static boolean safe(String[] s, int n) {
		for (int i = 0; i < n; i++)
			if (s[i].equals("..") || s[i].equals(".") || s[i].contains("/") || s[i].contains("\\"))
				return false;
		return true;
	}

	/**
	 * A feed's document with the rows that its URL asks for: those of its category (category_id;
	 * none or 0 is all of them) and of its page, PAGE_SIZE rows a page from page 1.
	 *   news/{band}/{dev}/plist/{page}[/{cat}], tours/{band}/{dev}[/plist]/{page}[/{cat}],
	 *   updates/{band}/{dev}/{page}, music/{band}/{dev}/0[/{cat}], items/{band}/{dev}/{type}[/{cat}]
	 *   (rows of that type_id), videos|photos|discography/{band}/{dev}/plist/{cat}
	 * Any other URL gets the whole document.
	 */
	private Answer feed(String[] s, String key) throws Exception {
		// With "plist" segments dropped, positions match with or without it:
		// tours/854/d1/plist/2/5 and tours/854/d1/2/5 both ask for page 2, category 5.
		String[] t = Arrays.stream(s).filter(x -> !x.equals("plist")).toArray(String[]::new);
		String array = FEED_ARRAYS.getOrDefault(s[0], s[0]), page = "", cat = "", type = null;
		switch (s[0]) {
		case "items":
			type = at(t, 3);
			// and the category, as music's
		case "music":
			cat = at(t, 4);
			break;
		case "news":
		case "tours":
		case "updates":
			page = at(t, 3);
			cat = at(t, 4);
			break;
		case "discography":
		case "videos":
		case "photos":
			// A category is read only when the URL has plist in the fourth place:
			// videos/854/d1/plist/7 asks for category 7.
			if (at(s, 3).equals("plist"))
				cat = at(t, 3);
			break;
		default:
			return plist(doc(key));
		}
		// Effectively final copies for the lambda.
		String category = cat, typeId = type;
		// A row without category_id is dropped whenever a category other than 0 is asked for.
		Document d = copy(doc(key), array, r -> (category.isEmpty() || category.equals("0") || category.equals(str(r, "category_id")))
				&& (typeId == null || typeId.equals(str(r, "type_id"))));
		// Feeds that set no page keep every row, as "" is no number.
		page(d, array, page);
		return plist(d);
	}

	/** Takes the rows of the document outside page p away; a p that is not a number keeps them all. */
	private static void page(Document d, String arrayKey, String p) {
		int n;
		try {
			// Page 0 or below counts as page 1.
			n = Math.max(1, Integer.parseInt(p));
		} catch (NumberFormatException e) {
			return;
		}
		List<Element> rows = rows(d, arrayKey);
		// Page 2 keeps rows 30 to 59 counted from 0; rows is a snapshot, so removing from the DOM
		// does not shift the indices.
		for (int i = 0; i < rows.size(); i++)
			if (i < (n - 1) * PAGE_SIZE || i >= n * PAGE_SIZE)
				remove(rows.get(i));
	}

	/**
	 * GET comments/{band}/{type}/{item}/{parent}/{page}/{dev}: the comments on an item (parent 0)
	 * or the replies to comment {parent}, kept as data/comments/{band}/{type}/{item}/{parent}.plist,
	 * by page when the page is a number. An item or comment that has none gets an empty list. The fan
	 * wall's photo pages list only the posts that have a picture; its near-me pages ("location",
	 * "photoslocation") list the posts nearest the device's last reported location first.
	 */
	private Answer comments(String[] s) throws Exception {
		Document d = doc(commentsKey(at(s, 1), at(s, 2), at(s, 3), at(s, 4)));
		// Not stored: a GET keeps nothing.
		if (d == null)
			d = newDoc("comments", true);
		// Paging, filtering and reordering work on a copy, never the stored document.
		d = (Document) d.cloneNode(true);
		// Pages such as "photos" or "location" are no number, so every row is kept.
		page(d, "comments", at(s, 5));
		if (at(s, 5).startsWith("photos")) {
			for (Element r : rows(d, "comments"))
				if (str(r, "thumbnail") == null || str(r, "thumbnail").isEmpty())
					remove(r);
		}
		String[] here = locations.get(at(s, 6));
		// endsWith covers "location" and "photoslocation"; a device with no reported location
		// keeps the document order.
		if (at(s, 5).endsWith("location") && here != null) {
			List<Element> near = rows(d, "comments");
			// The sort is stable, so rows at equal distance keep their order.
			near.sort(Comparator.comparingDouble(r -> distance(r, here)));
			for (Element r : near)
				r.getParentNode().appendChild(r);
		}
		return plist(d);
	}

	/** The squared distance in degrees from the row's lat, lon to here; a row without them is last. */
	private static double distance(Element r, String[] here) {
		// Only an ordering, not a real distance: here (52, 13) and a row at (52.3, 13.4) give 0.09
		// + 0.16 = 0.25.
		try {
			double dLat = Double.parseDouble(str(r, "lat")) - Double.parseDouble(here[0]);
			double dLon = Double.parseDouble(str(r, "lon")) - Double.parseDouble(here[1]);
			return dLat * dLat + dLon * dLon;
		} catch (Exception e) {
			// A missing lat or lon (parseDouble of null) or one that is not a number lands here.
			return Double.MAX_VALUE;
		}
	}

	private static String commentsKey(String band, String type, String item, String parent) {
		// The type is lower-cased so "News" and "news" share one document.
		return "comments/" + band + "/" + type.toLowerCase() + "/" + item + "/" + parent;
	}

	/** GET push_service/{band}/{dev}[/{last now}]: the message only when it is newer than the last check. */
	private Answer pushService(String since) throws Exception {
		Document d = doc("push_service");
		if (d == null)
			return null;
		String now = str(root(d), "now");
		// Both are compared as digit strings without parsing: the longer is larger, same lengths
		// go by characters. With now "1700", since "1700" or "10000" blanks the message, since
		// "999" or "" keeps it.
		if (now != null && (since.length() > now.length() || since.length() == now.length() && since.compareTo(now) >= 0)) {
			// Blanked on a copy, so the stored message stays.
			d = (Document) d.cloneNode(true);
			put(root(d), "message", "");
		}
		return plist(d);
	}

	/** GET search/{band}/{section}/{query}: the rows of data/search whose body holds the query, in any case. */
	private Answer search(String query) throws Exception {
		Document d = doc("search");
		return d == null ? null : plist(copy(d, "search", r -> String.valueOf(str(r, "body")).toLowerCase().contains(query.toLowerCase())));
	}

	/** A copy of the document with only the rows of its array of that name that keep accepts. */
	private static Document copy(Document d, String arrayKey, Predicate<Element> keep) {
		// Cloned, so the stored document keeps every row.
		d = (Document) d.cloneNode(true);
		for (Element r : rows(d, arrayKey))
			if (!keep.test(r))
				remove(r);
		return d;
	}

	/**
	 * GET extras/{band}/{dev}/{id}: the extra of that id, found at any depth of data/extras, with
	 * its children but not theirs (each level is asked for by its own id).
	 */
	private Document extra(String id) throws Exception {
		// No extras document gives no rows, hence null and a 404.
		Element r = findExtra(rows(doc("extras"), "extras"), id);
		if (r == null)
			return null;
		Document d = newDoc("extras", false);
		Element copy = (Element) d.importNode(r, true);
		Element kids = value(copy, "children");
		if (kids != null)
			for (Element k : children(kids)) {
				Element grandKids = value(k, "children");
				if (grandKids != null) {
					// The key element just before the children array goes too, keeping the dict in
					// key, value pairs.
					k.removeChild(children(k).get(children(k).indexOf(grandKids) - 1));
					k.removeChild(grandKids);
				}
			}
		value(root(d), "extras").appendChild(copy);
		return d;
	}

	private static Element findExtra(List<Element> rows, String id) {
		for (Element r : rows) {
			Element kids = value(r, "children");
			// Depth first, a row before its descendants, so the first match in document order
			// wins.
			Element found = id.equals(str(r, "id")) ? r : kids == null ? null : findExtra(children(kids), id);
			if (found != null)
				return found;
		}
		return null;
	}

	/** GET tours_going_users/{band}/{showId}: the going_users of that show in the tours document. */
	private Document goingUsers(String showId) throws Exception {
		Element show = findRow(doc("tours"), "shows", showId);
		if (show == null)
			return null;
		Document d = newDoc("going_users", false);
		Element users = value(show, "going_users");
		if (users != null)
			for (Element u : children(users))
				add(value(root(d), "going_users"), fields(u), false);
		return d;
	}

	// ---- writes

	/** POST comments_post/{band}/{type}/{item}/{parent}/{dev}: adds the comment at the top of its document. */
	private String postComment(String[] s, Map<String, String> f, Part image) throws Exception {
		String band = at(s, 1), type = at(s, 2).toLowerCase(), item = at(s, 3), parent = at(s, 4), dev = at(s, 5);
		String key = commentsKey(band, type, item, parent);
		Document d = doc(key);
		if (d == null)
			docs.put(key, d = newDoc("comments", true));
		String id = String.valueOf(nextId++);
		// A device with no reported location posts at 0, 0.
		String[] at = locations.getOrDefault(dev, new String[] { "0", "0" });
		Map<String, String> row = map("id", id, "guid", "comment-" + id, "type_id", f.getOrDefault("type_id", type),
				"body", f.getOrDefault("body", ""), "device_id", dev, "created", now(), "parent_id", parent, "item_id", item,
				"app_id", band, "imgpath", "", "lat", at[0], "lon", at[1], "replies", "0", "timeago", "just now",
				"nickname", nickname(dev), "user_id", dev, "profile_image", AVATAR);
		if (image != null) {
			String path = store(image, "comment-" + id);
			// thumbnail and fullsize carry DATA_BASE, so plist() rewrites them to the real port.
			row.putAll(map("imgpath", path, "thumbnail", DATA_BASE + path, "fullsize", DATA_BASE + path));
		}
		add(value(root(d), "comments"), row, true);
		bump(root(d), "total");
		if (!parent.equals("0")) {
			// A reply's parent is looked for first among the item's top comments, then in any
			// document of that item already in memory (replies to replies); prefix is e.g.
			// comments/854/news/12/.
			Element p = findRow(doc(commentsKey(band, type, item, "0")), "comments", parent);
			String prefix = commentsKey(band, type, item, "");
			for (String k : docs.keySet())
				if (p == null && k.startsWith(prefix))
					p = findRow(docs.get(k), "comments", parent);
			if (p != null)
				bump(p, "replies");
		} else {
			// A top comment bumps total_comments on every item document holding that id or guid,
			// but only where the row already has that field.
			for (String[] kind : ITEM_DOCS) {
				Element r = findRow(holding(kind, item), kind[1], item);
				if (r != null && str(r, "total_comments") != null)
					bump(r, "total_comments");
			}
		}
		return "true";
	}

	/** The document of that kind that holds the item; show photos are kept by show, as data/show_photos/{band}/{show}. */
	private Document holding(String[] kind, String idOrGuid) throws Exception {
		if (!kind[0].equals("show_photos"))
			return doc(kind[0]);
		// A show with no photo document gives null here, which findRow treats as no rows.
		for (Element show : rows(doc("tours"), "shows")) {
			Document d = doc("show_photos/" + str(show, "band_id") + "/" + str(show, "id"));
			if (findRow(d, kind[1], idOrGuid) != null)
				return d;
		}
		return null;
	}

	/** GET flag_comment/{band}/{id}: marks the comment flagged in each comments document that holds it; false when none does. */
	private String flagComment(String id) throws Exception {
		// Every comments file is loaded first, so a comment in a file not yet read can be flagged
		// too.
		File dir = new File(dataDir, "comments");
		if (dir.isDirectory())
			try (Stream<Path> files = Files.walk(dir.toPath())) {
				for (Path p : (Iterable<Path>) files::iterator)
					if (p.toString().endsWith(".plist"))
						doc(dataDir.toPath().relativize(p).toString().replace(File.separatorChar, '/').replaceAll("\\.plist$", ""));
			}
		boolean flagged = false;
		for (Map.Entry<String, Document> e : docs.entrySet()) {
			Element r = e.getKey().startsWith("comments/") ? findRow(e.getValue(), "comments", id) : null;
			if (r != null)
				put(r, "flagged", "1");
			flagged |= r != null;
		}
		return String.valueOf(flagged);
	}

	/** The name a device posts under: its Twitter user once signed in. */
	private String nickname(String dev) {
		// e.g. device "abc123456" posts as "fan3456"; an id of four or fewer characters is used
		// whole.
		return signedIn.getOrDefault(dev, "fan" + dev.substring(Math.max(0, dev.length() - 4)));
	}

	/** GET comments_login_twitter/{user}/{pass}/{dev}: true for a line user:pass of data/twitter_accounts.txt. */
	private String signIn(String user, String pass, String dev) throws IOException {
		File f = new File(dataDir, "twitter_accounts.txt");
		// The file is read on every call, so edits to it count at once; a match also makes later
		// posts of the device carry that user name.
		if (f.isFile())
			for (String line : Files.readAllLines(f.toPath(), UTF_8))
				if (line.trim().equals(user + ":" + pass)) {
					signedIn.put(dev, user);
					return "true";
				}
		return "false";
	}

	/**
	 * POST share/{band}/{dev} (post_type, share_type, app_title, item_title, twitterusername,
	 * twitterpassword, item_guid): the account is the one the app stored at sign-in.
	 * true and the post appended to data/twitter_posts.log (without the password) when it signs in,
	 * else false.
	 */
	private String share(String dev, Map<String, String> f) throws IOException {
		String user = f.getOrDefault("twitterusername", ""), pass = f.getOrDefault("twitterpassword", "");
		if (!signIn(user, pass, dev).equals("true"))
			return "false";
		// The password is taken out before the post is logged.
		f.remove("twitterpassword");
		f.put("twitterusername", user);
		append("twitter_posts.log", dev, f);
		return "true";
	}

	/** GET item_like|music_like/{dev}/{id}: 1 and likes + 1 on the item the first time per device and id, else 0. */
	private String like(String docKey, String arrayKey, String dev, String id) throws Exception {
		Element r = findRow(doc(docKey), arrayKey, id);
		// Keyed on the row's own id when found, so liking by guid and by id count once; an unknown
		// id is still answered 1 once, with nothing bumped.
		if (!counted.add(docKey + "/" + dev + "/" + (r == null ? id : str(r, "id"))))
			return "0";
		if (r != null)
			bump(r, "likes");
		return "1";
	}

	/** GET post_going/{dev}/{showId}: adds the device to the show's going_users, 1 the first time, else 0. */
	private String going(String dev, String showId) throws Exception {
		Element show = findRow(doc("tours"), "shows", showId);
		// An unknown show answers 0 and records nothing.
		if (show == null || !counted.add("going/" + dev + "/" + str(show, "id")))
			return "0";
		Element users = value(show, "going_users");
		if (users == null) {
			// A show without going_users gets the key and an empty array at the end of its dict.
			show.appendChild(el(show.getOwnerDocument(), "key", "going_users"));
			show.appendChild(users = show.getOwnerDocument().createElement("array"));
		}
		add(users, map("nickname", nickname(dev), "id", dev, "guid", "user-" + dev, "tw_image", "", "fb_image", "", "profile_image", AVATAR), false);
		bump(show, "going");
		return "1";
	}

	/** POST post_show_photos/{band}/{showId}/{dev} (body, image): stores the file, adds it to the show's photos. */
	private String postShowPhoto(String band, String show, String dev, Map<String, String> f, Part image) throws Exception {
		// A post without a file part is refused.
		if (image == null)
			return "false";
		String key = "show_photos/" + band + "/" + show;
		Document d = doc(key);
		if (d == null)
			docs.put(key, d = newDoc("photos", false));
		String id = String.valueOf(nextId++), path = store(image, "show-" + show + "-" + id);
		int[] size = { 0, 0 };
		try {
			// ImageIO.read gives null for a format it does not know, and the NullPointerException
			// is caught below.
			java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(image.data()));
			size = new int[] { img.getWidth(), img.getHeight() };
		} catch (Exception e) {
			// not an image the JDK reads: size 0
		}
		add(value(root(d), "photos"), map("id", id, "guid", "showphoto-" + id, "entity_id", band, "show_id", show, "imgpath", path,
				"created", now(), "caption", f.getOrDefault("body", ""), "device_id", dev, "width", String.valueOf(size[0]),
				"height", String.valueOf(size[1]), "comments", "0", "thumbnail", DATA_BASE + path, "fullsize", DATA_BASE + path), true);
		Element s = findRow(doc("tours"), "shows", show);
		if (s != null)
			bump(s, "show_photos");
		return "true";
	}

	/** The favourites of the device, kept as data/favorites/{dev}.plist; made empty when create is set and it has none. */
	private Document favorites(String dev, boolean create) throws Exception {
		Document d = doc("favorites/" + dev);
		if (d == null && create)
			docs.put("favorites/" + dev, d = newDoc("favorites", false));
		// A device with none gets a fresh empty document that is not stored unless create is set.
		return d == null ? newDoc("favorites", false) : d;
	}

	/** POST favorites/add/{band}/{dev} (guid, controller, device): adds the item to the device's favourites once, else false. */
	private String addFavorite(String dev, Map<String, String> f) throws Exception {
		String guid = f.getOrDefault("guid", ""), controller = f.getOrDefault("controller", "");
		if (guid.isEmpty())
			return "false";
		Document d = favorites(dev, true);
		// The first name part found in this order wins, e.g. "MusicPhotoController" is music; none
		// of them gives items.
		String type = controller.contains("Music") ? "music" : controller.contains("Photo") ? "photos" : controller.contains("Tour") ? "shows"
				: controller.contains("Video") ? "videos" : controller.contains("Disc") ? "albums" : controller.contains("News") ? "news" : "items";
		// Used as it stands when no item document holds the guid.
		Map<String, String> row = map("content_guid", guid, "type", type, "imgurl", "", "body", guid);
		for (String[] kind : ITEM_DOCS) {
			Element r = findRow(holding(kind, guid), kind[1], guid);
			if (r != null) {
				// The first kind holding the item wins; its own guid replaces the one sent, which
				// may have been an id.
				row = map("content_guid", str(r, "guid"), "type", kind[2], "imgurl", first(r, "thumbnail", "img", "flyer_image"),
						"body", first(r, "title", "caption", "venue", "body"));
				break;
			}
		}
		// A second add of the same item answers false.
		for (Element r : rows(d, "favorites"))
			if (row.get("content_guid").equals(str(r, "content_guid")))
				return "false";
		String id = String.valueOf(nextId++);
		row.putAll(map("id", id, "guid", "favorite-" + id, "created", now(), "controller", controller));
		add(value(root(d), "favorites"), row, true);
		return "true";
	}

	/** GET favorites/remove/{band}/{dev}/{id}: takes the favourite out of the device's; false when it has none of that id. */
	private String removeFavorite(String dev, String id) throws Exception {
		Element r = findRow(favorites(dev, false), "favorites", id);
		if (r != null)
			remove(r);
		return String.valueOf(r != null);
	}

	private String store(Part image, String name) throws IOException {
		// The extension is kept, lower-cased, only when one to four letters or digits follow the
		// last dot: "IMG.JPEG" gives ".jpeg", "scan" gives ".jpg".
		String ext = image.filename().matches(".*\\.[A-Za-z0-9]{1,4}") ? image.filename().replaceAll(".*\\.", ".").toLowerCase() : ".jpg";
		File dir = new File(dataDir, "uploads");
		dir.mkdirs();
		Files.write(new File(dir, name + ext).toPath(), image.data());
		return "/uploads/" + name + ext;
	}

	private void append(String file, String dev, Map<String, String> form) throws IOException {
		try (FileWriter w = new FileWriter(new File(dataDir, file), UTF_8, true)) {
			// One line a post: time, tab, device, tab, the map as {name=A, email=b}.
			w.write(now() + "\t" + dev + "\t" + form + "\n");
		}
	}

	// ---- plist documents (DOM): a dict is <key>/<value> pairs, rows are the dicts of an array

	private Document doc(String key) throws Exception {
		Document d = docs.get(key);
		File f = new File(dataDir, key + ".plist");
		// The document in memory wins over the file; null when neither exists.
		if (d == null && f.isFile()) {
			try (InputStream in = Files.newInputStream(f.toPath())) {
				docs.put(key, d = parse(in));
			}
		}
		return d;
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// The DTD named in the feeds is not fetched, so parsing needs no network.
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return f.newDocumentBuilder().parse(in);
	}

	private static Document newDoc(String arrayKey, boolean withTotal) throws Exception {
		// The "\n\t" layout matches what add() expects of an indented array.
		String xml = HEAD + "<dict>\n" + (withTotal ? "\t<key>total</key><string>0</string>\n" : "") + "\t<key>" + arrayKey + "</key>\n\t<array>\n\t</array>\n</dict>\n</plist>\n";
		return parse(new ByteArrayInputStream(xml.getBytes(UTF_8)));
	}

	private Answer plist(Document d) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// Set here since the DOM's own doctype is not written out otherwise.
		t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, DTD_PUBLIC);
		t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, DTD_SYSTEM);
		// Keeps standalone="no" out of the XML declaration.
		d.setXmlStandalone(true);
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(d), new StreamResult(w));
		return new Answer(200, "text/xml; charset=utf-8", w.toString().replace(DATA_BASE, base).getBytes(UTF_8));
	}

	private static Element root(Document d) {
		// The first element in <plist>, the top dict; an empty plist throws, and that becomes a
		// 500.
		return children(d.getDocumentElement()).get(0);
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		// Whitespace text between elements is skipped.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add((Element) n);
		return list;
	}

	/** The value element of key in dict, or null. */
	private static Element value(Element dict, String key) {
		List<Element> c = children(dict);
		// Steps by pairs from the first child, so the dict must alternate key and value strictly.
		for (int i = 0; i + 1 < c.size(); i += 2)
			if (c.get(i).getTagName().equals("key") && c.get(i).getTextContent().equals(key))
				return c.get(i + 1);
		return null;
	}

	private static String str(Element dict, String key) {
		Element v = value(dict, key);
		// For a dict or array value this is all its text joined.
		return v == null ? null : v.getTextContent();
	}

	private static String first(Element dict, String... keys) {
		for (String k : keys)
			if (str(dict, k) != null)
				return str(dict, k);
		return "";
	}

	private static void put(Element dict, String key, String val) {
		Element v = value(dict, key);
		if (v != null) {
			v.setTextContent(val);
		} else {
			// A new key always gets a string value.
			dict.appendChild(el(dict.getOwnerDocument(), "key", key));
			dict.appendChild(el(dict.getOwnerDocument(), "string", val));
		}
	}

	private static void bump(Element dict, String key) {
		int n = 0;
		try {
			// "5" becomes "6"; a missing or non-numeric value becomes "1". Only the text changes,
			// so an integer element stays one.
			n = Integer.parseInt(str(dict, key).trim());
		} catch (Exception e) {
			// missing or not a number: count from 0
		}
		put(dict, key, String.valueOf(n + 1));
	}

	private static Element el(Document d, String tag, String text) {
		Element e = d.createElement(tag);
		e.setTextContent(text);
		return e;
	}

	private static List<Element> rows(Document d, String arrayKey) {
		// A null document gives no rows, so callers can pass what doc() returns unchecked.
		Element array = d == null ? null : value(root(d), arrayKey);
		return array == null ? new ArrayList<>() : children(array);
	}

	/** The row of the array whose id or guid is idOrGuid, or null. */
	private static Element findRow(Document d, String arrayKey, String idOrGuid) {
		for (Element r : rows(d, arrayKey))
			if (idOrGuid.equals(str(r, "id")) || idOrGuid.equals(str(r, "guid")))
				return r;
		return null;
	}

	/** Removes a row with the line it stood on. */
	private static void remove(Element row) {
		Node before = row.getPreviousSibling();
		// Drops the whitespace before the row too, so the output keeps one row a line.
		if (before != null && before.getNodeType() == Node.TEXT_NODE)
			before.getParentNode().removeChild(before);
		row.getParentNode().removeChild(row);
	}

	/** An ordered map of the key, value pairs given. */
	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		// A trailing key without a value is ignored.
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, String> fields(Element dict) {
		Map<String, String> m = new LinkedHashMap<>();
		List<Element> c = children(dict);
		for (int i = 0; i + 1 < c.size(); i += 2)
			m.put(c.get(i).getTextContent(), c.get(i + 1).getTextContent());
		return m;
	}

	/** Adds a dict of string values to the array, at the top or the end, indented like the rows around it. */
	private static void add(Element array, Map<String, String> fields, boolean atTop) {
		Document d = array.getOwnerDocument();
		Element row = d.createElement("dict");
		fields.forEach((k, v) -> {
			row.appendChild(el(d, "key", k));
			row.appendChild(el(d, "string", v));
		});
		List<Element> rows = children(array);
		// Indented when the array starts with whitespace, as the documents on disk and newDoc()
		// do.
		boolean indented = array.getFirstChild() != null && array.getFirstChild().getNodeType() == Node.TEXT_NODE;
		if (atTop && !rows.isEmpty()) {
			// The row goes first, then "\n\t\t" before the old first row, keeping one row a line.
			array.insertBefore(row, rows.get(0));
			if (indented)
				array.insertBefore(d.createTextNode("\n\t\t"), rows.get(0));
		} else {
			if (indented)
				array.appendChild(d.createTextNode("\t"));
			array.appendChild(row);
			if (indented)
				array.appendChild(d.createTextNode("\n\t"));
		}
	}

	// ---- HTTP

	private static String[] segments(String rawPath) {
		List<String> list = new ArrayList<>();
		// Empty segments are dropped, so //news/ is just news; decoding after the split keeps an
		// encoded '/' inside its segment, where safe() refuses it.
		for (String s : rawPath.split("/"))
			if (!s.isEmpty())
				list.add(decode(s));
		return list.toArray(new String[0]);
	}

	private static String decode(String s) {
		// '+' decodes to a space, as in form data.
		return URLDecoder.decode(s, UTF_8);
	}

	private static String at(String[] s, int i) {
		// "" past the end, so routes never index out of the path.
		return i < s.length ? s[i] : "";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Answer text(String body) {
		return text(200, body);
	}

	private static Answer text(int code, String body) {
		return new Answer(code, "text/plain; charset=utf-8", body.getBytes(UTF_8));
	}

	/** The parts of a multipart/form-data body. */
	static List<Part> multipart(byte[] body, String contentType) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		List<Part> parts = new ArrayList<>();
		if (!m.find())
			return parts;
		// ISO-8859-1 maps each character to one byte, so the search works on binary bodies.
		byte[] delim = ("--" + m.group(1)).getBytes(ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
			// The closing --boundary-- has no header end after it, which ends the loop.
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd);
			if (next < 0)
				break;
			String head = new String(body, start, headEnd - start, UTF_8);
			// next - 2 drops the CRLF before the delimiter; the max keeps an empty part from a
			// negative range.
			parts.add(new Part(attr(head, "name"), attr(head, "filename"), Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2))));
			pos = next;
		}
		return parts;
	}

	private static String attr(String head, String name) {
		// The lookbehind keeps name= from matching inside filename=.
		Matcher m = Pattern.compile("(?<![A-Za-z])" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, Answer a) throws IOException {
		byte[] body = a.body();
		ex.getResponseHeaders().set("Content-Type", a.type());
		// -1 tells HttpServer there is no body; 0 would mean chunked.
		ex.sendResponseHeaders(a.code(), body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		ex.close();
	}
}
