/*
 * Fetches a URL's body as text with ten-second connect and read timeouts, either through the
 * static httpGet shortcut or through an instance.
 */
package tv.bravodor.index;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a text (the server's JSON) over HTTP or HTTPS. */
public class GetJsonFromNet {

	/** @return the body of a GET to url, or "" when it fails */
	public String getJosnData(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// readText decodes as UTF-8 and closes the stream; an error status, a timeout or a
			// malformed URL all end in IOException, and the method then returns "".
			return CommonHelper.readText(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String httpGet(String url) {
		return new GetJsonFromNet().getJosnData(url);
	}
}
