// Stand-in for the app's server ("18+" backend): the calls the app makes, in memory, on 127.0.0.1 (com.sun.net.httpserver).
package com.jalnevo.xiaoxi.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's server rebuilt small. Every API answer (unless set down) is HTTP 200 with the envelope
 * {"code":200|400|401,"message":...,"data":...} in UTF-8; the session travels as the
 * "sessionId" query or form parameter. Files (pictures, avatars, releases) are kept in
 * memory and served under BASE_URL + "files/".
 */
public class XiaoxiServer {

	/** the app's default path under the host */
	public static final String APP_PATH = "/xiaoxi/app/";

	final UserApi users = new UserApi(this);
	final CommunityApi community = new CommunityApi(this);
	final SkinApi skin = new SkinApi(this);
	final ReleaseApi releases = new ReleaseApi(this);

	private final Map<String, Part> files = new HashMap<String, Part>();
	private HttpServer http;
	private ExecutorService executor;
	private String baseUrl;
	private volatile boolean down;

	/** Starts a server on 127.0.0.1 (port 0 picks a free port). */
	public static XiaoxiServer start(int port) throws IOException {
		XiaoxiServer server = new XiaoxiServer();
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "xiaoxi-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.http.setExecutor(server.executor);
		server.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.serve(exchange);
			}
		});
		server.http.start();
		server.baseUrl = "http://127.0.0.1:" + server.http.getAddress().getPort() + APP_PATH;
		return server;
	}

	public static void main(String[] args) throws IOException {
		XiaoxiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("18+ server: " + server.getBaseUrl());
	}

	/** The URL the app uses as AppConfig.BASE_URL (ends with "/"). */
	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	// ---- settings ----

	/** The app release that version/checkVersion offers, and its file for download. */
	public synchronized void setAppRelease(String version, String updateLog, byte[] apk, boolean forced) {
		releases.setApp(version, updateLog, apk, forced);
	}

	/** The mirror firmware that version/checkVersion?packType=2 offers, and its file for download. */
	public synchronized void setFirmwareRelease(String version, byte[] image) {
		releases.setFirmware(version, image);
	}

	/** While down, every call is answered 503, as a server under maintenance answers. */
	public void setDown(boolean down) {
		this.down = down;
	}

	// ---- read-only state for tests ----

	/** The last verification code the SMS gateway sent to the phone, or null. */
	public synchronized String lastSmsCode(String phone) {
		return users.lastSmsCode(phone);
	}

	/** A copy of the user (user_id, nickname, avatar, birthday, gender) found by nickname or id, or null. */
	public synchronized Map<String, Object> user(String nicknameOrId) {
		UserApi.User u = users.find(nicknameOrId);
		return u == null ? null : users.json(u);
	}

	/** Copies of all topics as an anonymous reader sees them, newest first. */
	public synchronized List<Map<String, Object>> topics() {
		return community.topics();
	}

	/** Copies of the reports (topic_id, user_id, backup, create_time). */
	public synchronized List<Map<String, Object>> reports() {
		return new ArrayList<Map<String, Object>>(community.reports);
	}

	// ---- files ----

	/** Keeps the bytes and answers their absolute URL. */
	synchronized String publish(String name, String contentType, byte[] data) {
		files.put(name, new Part(name, contentType, data));
		return baseUrl + "files/" + name;
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getPath();
			if (down) {
				reply = Reply.page(503, "服务器维护中");
			} else if (!path.startsWith(APP_PATH)) {
				reply = Reply.page(404, "没有这个页面");
			} else {
				// the app calls "favorite//batchCancel": repeated slashes count as one
				String name = path.substring(APP_PATH.length()).replaceAll("/+", "/");
				Req req = Req.read(ex, name);
				reply = dispatch(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.envelope(400, "服务器错误：" + e, null);
		}
		System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.code);
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private synchronized Reply dispatch(Req req) {
		if (req.path.startsWith("files/")) {
			Part file = files.get(req.path.substring("files/".length()));
			return file == null ? Reply.page(404, "文件不存在") : Reply.bytes(file.contentType, file.data);
		}
		req.sessionId = req.param("sessionId");
		req.user = users.bySession(req.sessionId);
		try {
			Reply reply = users.handle(req.path, req);
			if (reply == null) {
				reply = community.handle(req.path, req);
			}
			if (reply == null) {
				reply = skin.handle(req.path, req);
			}
			if (reply == null) {
				reply = releases.handle(req.path, req);
			}
			return reply != null ? reply : Reply.page(404, "没有这个接口");
		} catch (Failure f) {
			return Reply.envelope(f.code, f.getMessage(), null);
		}
	}

	// ---- helpers for the areas ----

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String htmlPage(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + html(title) + "</title></head><body>" + body + "</body></html>";
	}

	/** A call that is answered with code 400 (or 401) and a message. */
	static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Failure(String message) {
			this(400, message);
		}

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** An uploaded or published file. */
	static final class Part {
		final String fileName;
		final String contentType;
		final byte[] data;

		Part(String fileName, String contentType, byte[] data) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}

	/** A request: its path under APP_PATH, query + form/multipart parameters, uploaded files, and the caller. */
	static final class Req {
		String path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, Part> files = new HashMap<String, Part>();
		String sessionId;
		UserApi.User user;

		/** The logged-in caller, or a 401 answer. */
		UserApi.User me() {
			if (user == null) {
				throw new Failure(401, sessionId == null || sessionId.length() == 0 ? "请先登录" : "登录已失效，请重新登录");
			}
			return user;
		}

		String param(String name) {
			return params.get(name);
		}

		/** The parameter, trimmed; a 400 answer with the message when it is missing or blank. */
		String need(String name, String message) {
			String value = params.get(name);
			if (value == null || value.trim().length() == 0) {
				throw new Failure(message);
			}
			return value.trim();
		}

		int intParam(String name) {
			try {
				return Integer.parseInt(need(name, "缺少参数 " + name));
			} catch (NumberFormatException e) {
				throw new Failure("参数错误：" + name);
			}
		}

		/** The comma-separated ids of a batch parameter. */
		List<String> ids(String name) {
			List<String> ids = new ArrayList<String>();
			for (String id : need(name, "缺少参数 " + name).split(",")) {
				if (id.trim().length() > 0) {
					ids.add(id.trim());
				}
			}
			return ids;
		}

		static Req read(HttpExchange ex, String path) throws IOException {
			Req req = new Req();
			req.path = path;
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				parseForm(query, StandardCharsets.UTF_8, req.params);
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0) {
				Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
				if (type != null && type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
					parseMultipart(body, boundary.group(1), req);
				} else {
					Charset charset = charsetOf(type);
					parseForm(new String(body, charset), charset, req.params);
				}
			}
			return req;
		}

		private static Charset charsetOf(String contentType) {
			Matcher m = Pattern.compile("charset=\"?([\\w.-]+)").matcher(contentType == null ? "" : contentType);
			try {
				return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
			} catch (IllegalArgumentException e) {
				return StandardCharsets.UTF_8;
			}
		}

		private static void parseForm(String form, Charset charset, Map<String, String> into)
				throws UnsupportedEncodingException {
			for (String pair : form.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(key, charset.name()), URLDecoder.decode(value, charset.name()));
			}
		}

		private static void parseMultipart(byte[] body, String boundary, Req req) {
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delimiter, 0);
			while (pos >= 0) {
				int start = pos + delimiter.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2;
				int next = indexOf(body, delimiter, start);
				int headerEnd = indexOf(body, blank, start);
				if (next < 0 || headerEnd < 0 || headerEnd > next) {
					break;
				}
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headerEnd + blank.length, Math.max(headerEnd + blank.length, next - 2));
				String name = find(headers, ";\\s*name=\"([^\"]*)\"");
				String fileName = find(headers, ";\\s*filename=\"([^\"]*)\"");
				String type = find(headers, "(?i)content-type:\\s*([^\\r\\n]+)");
				if (name != null && fileName != null) {
					req.files.put(name, new Part(fileName, type == null ? "application/octet-stream" : type.trim(), content));
				} else if (name != null) {
					req.params.put(name, new String(content, charsetOf(type)));
				}
				pos = next;
			}
		}

		private static String find(String text, String regex) {
			Matcher m = Pattern.compile(regex).matcher(text);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	/** An answer: the JSON envelope, a page or a file. */
	static final class Reply {
		int status = 200;
		int code;
		String contentType;
		byte[] body;

		static Reply ok(Object data) {
			return envelope(200, "成功", data);
		}

		/** data null leaves "data" out, which the app reads as "". */
		static Reply envelope(int code, String message, Object data) {
			Map<String, Object> map = obj("code", code, "message", message);
			if (data != null) {
				map.put("data", data);
			}
			Reply r = new Reply();
			r.code = code;
			r.contentType = "application/json; charset=UTF-8";
			r.body = Json.write(map).getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Reply page(int status, String html) {
			Reply r = new Reply();
			r.status = status;
			r.code = status;
			r.contentType = "text/html; charset=UTF-8";
			r.body = (html.startsWith("<!DOCTYPE") ? html : htmlPage(html, "<p>" + html(html) + "</p>"))
					.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Reply bytes(String contentType, byte[] data) {
			Reply r = new Reply();
			r.code = 200;
			r.contentType = contentType;
			r.body = data;
			return r;
		}
	}
}
