/*
 * Serves fixed bodies over HTTP on a free local port for download tests. Each request is logged
 * and answered from the body put for its path; when it carries a Range header, the answer is cut
 * to the asked bytes and sent with 206. Bodies go out in 4 KB pieces with an optional pause before
 * each, so a test can stop a download midway. waitFor keeps main-looper callbacks running while a
 * test waits on background work.
 */
package tv.bravodor.index;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** An HTTP server on 127.0.0.1 for the tests: fixed bodies by path, Range answered with 206. */
public class TestServer {

	private final HttpServer server;
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
	/** the request URIs, and the Range headers, in order */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public final List<String> ranges = new CopyOnWriteArrayList<String>();
	/** milliseconds to wait before each 4 KB written */
	public volatile int slowMillis;

	public TestServer() throws IOException {
		// Port 0 lets the system pick a free port; url() reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		// A cached pool, so one slow response does not hold up other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public TestServer put(String path, String body) {
		return put(path, body.getBytes(StandardCharsets.UTF_8));
	}

	public TestServer put(String path, byte[] body) {
		bodies.put(path, body);
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		requests.add(ex.getRequestURI().toString());
		// The body is looked up by path only, so a query string does not change the answer, though
		// requests records it.
		byte[] body = bodies.get(ex.getRequestURI().getPath());
		if (body == null) {
			// A length of -1 sends the 404 with no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		int start = 0, end = body.length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null) {
			ranges.add(range);
			// Reads the bounds after "bytes=": "bytes=100-" runs to the last byte, and
			// "bytes=900-1999" on a 1000-byte body ends at 999, with Content-Range bytes
			// 900-999/1000.
			String[] bounds = range.substring("bytes=".length()).split("-");
			start = Integer.parseInt(bounds[0]);
			end = bounds.length > 1 ? Math.min(end, Integer.parseInt(bounds[1])) : end;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
		}
		// The fixed length becomes the Content-Length the client sees, 100 in the example above.
		ex.sendResponseHeaders(range == null ? 200 : 206, end - start + 1);
		try (OutputStream out = ex.getResponseBody()) {
			for (int at = start; at <= end; at += 4096) {
				sleep(slowMillis);
				// The last piece is cut short; for bytes 900-999 there is a single write of 100.
				out.write(body, at, Math.min(4096, end + 1 - at));
				out.flush();
			}
		} catch (IOException e) {
			// the client went away (a paused download)
		}
	}

	/** Runs the main looper until condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for up to ten seconds and idles the main looper each time, so
		// callbacks posted there that change the condition get to run.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	private static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of losing it.
			Thread.currentThread().interrupt();
		}
	}
}
