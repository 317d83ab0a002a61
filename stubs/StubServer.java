/*
 * Stand-in for the app's video server, which can't be had here. It serves the shows in
 * stubs/data/shows (one N.properties per show id) and the files under stubs/data/media:
 *   GET /vod/show?id=N&uid=..&token=..  the show as the JSON VodJsonToBean reads; pay is always 0
 *                                       (this stand-in answers unpaid); 404 for an unknown id
 *   GET /vod/link?id=N&zu=Z&ji=J        {"msg":"ok","ext":..,"url":..} for an episode, another msg if none
 *   GET /banner                         {"data":[{"id","name","pic","pic2"}..]} for the banner shows
 *   GET /media/PATH                     the file, honouring "Range: bytes=a-b" with 206
 * Run from the project's root: java stubs/StubServer.java [port]   (8080 by default, on 127.0.0.1)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	static final Path DATA = Paths.get("stubs", "data");
	static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/vod/show", ex -> show(ex));
		server.createContext("/vod/link", ex -> link(ex));
		server.createContext("/banner", ex -> banner(ex));
		server.createContext("/media/", ex -> media(ex));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
	}

	static void show(HttpExchange ex) throws IOException {
		String id = query(ex).get("id");
		Properties show = load(id);
		if (show == null) {
			send(ex, 404, "no such show: " + id);
			return;
		}
		String base = base(ex);
		StringBuilder zu = new StringBuilder();
		for (int z = 0; show.getProperty("zu." + z) != null; z++) {
			StringBuilder ji = new StringBuilder();
			for (int j = 0; show.getProperty("zu." + z + "." + j) != null; j++) {
				String[] episode = show.getProperty("zu." + z + "." + j).split("\\|");
				ji.append(j > 0 ? "," : "").append("{\"name\":").append(str(episode[0]))
						.append(",\"ext\":").append(str(ext(episode[1])))
						.append(",\"purl\":").append(str(base + "vod/link?id=" + id + "&zu=" + z + "&ji=" + j)).append('}');
			}
			zu.append(z > 0 ? "," : "").append("{\"name\":").append(str(show.getProperty("zu." + z)))
					.append(",\"ji\":[").append(ji).append("]}");
		}
		send(ex, 200, "{\"id\":" + Integer.parseInt(id) + ",\"name\":" + str(show.getProperty("name"))
				+ ",\"pic\":" + str(base + "media/" + show.getProperty("pic")) + ",\"pay\":0,\"zu\":[" + zu + "]}");
	}

	static void link(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		Properties show = load(q.get("id"));
		String episode = show == null ? null : show.getProperty("zu." + q.get("zu") + "." + q.get("ji"));
		if (episode == null) {
			send(ex, 200, "{\"msg\":\"视频不存在\"}");
			return;
		}
		String file = episode.split("\\|")[1];
		String url = file.startsWith("http") ? file : base(ex) + "media/" + file;
		send(ex, 200, "{\"msg\":\"ok\",\"ext\":" + str(ext(file)) + ",\"url\":" + str(url) + "}");
	}

	static void banner(HttpExchange ex) throws IOException {
		Map<Integer, Properties> shows = new TreeMap<>();
		try (var files = Files.list(DATA.resolve("shows"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String id = file.getFileName().toString().replace(".properties", "");
				shows.put(Integer.parseInt(id), load(id));
			}
		}
		StringBuilder data = new StringBuilder();
		String base = base(ex);
		for (Map.Entry<Integer, Properties> e : shows.entrySet()) {
			Properties show = e.getValue();
			if (Boolean.parseBoolean(show.getProperty("banner"))) {
				data.append(data.length() > 0 ? "," : "").append("{\"id\":").append(e.getKey())
						.append(",\"name\":").append(str(show.getProperty("name")))
						.append(",\"pic\":").append(str(base + "media/" + show.getProperty("pic")))
						.append(",\"pic2\":").append(str(base + "media/" + show.getProperty("pic2"))).append('}');
			}
		}
		send(ex, 200, "{\"data\":[" + data + "]}");
	}

	static void media(HttpExchange ex) throws IOException {
		Path media = DATA.resolve("media").normalize();
		Path file = media.resolve(ex.getRequestURI().getPath().substring("/media/".length())).normalize();
		if (!file.startsWith(media) || !Files.isRegularFile(file)) {
			send(ex, 404, "no such file");
			return;
		}
		byte[] bytes = Files.readAllBytes(file);
		int start = 0, end = bytes.length - 1, status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m != null && m.matches()) {
			start = Integer.parseInt(m.group(1));
			if (!m.group(2).isEmpty()) {
				end = (int) Math.min(Long.parseLong(m.group(2)), end);
			}
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
				send(ex, 416, "");
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(status, end - start + 1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes, start, end - start + 1);
		}
	}

	static Properties load(String id) throws IOException {
		Path file = id == null || !id.matches("\\d+") ? null : DATA.resolve("shows").resolve(id + ".properties");
		if (file == null || !Files.isRegularFile(file)) {
			return null;
		}
		Properties show = new Properties();
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			show.load(in);
		}
		return show;
	}

	static String ext(String file) {
		return file.startsWith("http") ? "link" : file.substring(file.lastIndexOf('.') + 1);
	}

	static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
