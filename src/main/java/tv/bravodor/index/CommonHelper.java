/*
 * Shared static helpers: settings read from the config preferences, storage and screen figures,
 * opening the download screen from the menu, and the m3u8 playlist work. Every playlist method
 * splits its text through lines() and treats a line as a URI when it is non-empty and not a # tag.
 * Streams are read whole through readText, which closes them. readQuietly turns a read failure
 * into an empty text, so callers get an empty list or zero rather than an exception.
 */
package tv.bravodor.index;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zcom.ctcms.download.DownLoadActivity;

public class CommonHelper {

	/** the SharedPreferences file of the user's settings and login */
	private static final String SP_NAME = "config";

	/**
	 * Captures the quoted value after URI= in a tag line; e.g. URI="../keys/k1" gives ../keys/k1.
	 */
	private static final Pattern KEY_URI = Pattern.compile("URI=\"([^\"]*)\"");

	public static int getSpInt(Context context, String key) {
		// A missing key gives 0, so a stored 0 and an absent setting look alike.
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static String getSpString(Context context, String key) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	/** @return the GB of the phone's storage (sdCard false) or the SD card's, total or available */
	public static String readSDCard(Context context, boolean sdCard, boolean total) {
		File dir = sdCard ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		StatFs stat = new StatFs(dir.getPath());
		long bytes = total ? stat.getTotalBytes() : stat.getAvailableBytes();
		// Divides by 1024³ and always prints two decimals with a dot, whatever the device locale;
		// e.g. 3221225472 bytes gives "3.00".
		return String.format(Locale.US, "%.2f", bytes / 1073741824.0);
	}

	/** @return the screen's width in pixels for 0, its height for 1 */
	public static int getWH(Context context, int which) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return which == 0 ? metrics.widthPixels : metrics.heightPixels;
	}

	/** Opens the screen of the menu entry viewId. */
	public static void menuClick(Context context, int viewId) {
		if (viewId == R.id.menu_download_layout) {
			context.startActivity(new Intent(context, DownLoadActivity.class));
		}
	}

	/** @return the base that a playlist's relative lines are joined to: url up to its last "/" */
	public static String getM3U8Host(String url) {
		return url.substring(0, url.lastIndexOf('/') + 1);
	}

	/** @return the link that a playlist without #EXT-X-ENDLIST names: its first URI line */
	public static String getM3U8RealLink(String playlist) {
		// The first URI line wins, so in a playlist listing several variants the first one listed
		// is returned.
		for (String line : lines(playlist)) {
			if (isUri(line)) {
				return line;
			}
		}
		return "";
	}

	/** @return the playlist's segment URLs in order, relative ones joined to host */
	public static List<String> getM3U8Url(InputStream in, String host) {
		List<String> urls = new ArrayList<String>();
		for (String line : lines(readQuietly(in))) {
			if (isUri(line)) {
				// startsWith("http") also keeps https lines as they are; any other line is joined
				// by plain concatenation, so ../ parts are left unresolved.
				urls.add(line.startsWith("http") ? line : host + line);
			}
		}
		return urls;
	}

	/** @return the local copy of a playlist: its segments 0.ts, 1.ts... and its key key.key */
	public static String getM3U8RealFile(String playlist) {
		StringBuilder local = new StringBuilder();
		// Counts URI lines only, so segments are numbered 0, 1, 2… in playlist order, the same
		// order getM3U8Url returns them.
		int ts = 0;
		for (String line : lines(playlist)) {
			if (line.startsWith("#EXT-X-KEY")) {
				// Only the quoted URI value is replaced; METHOD, IV and the other attributes stay
				// as they were.
				line = KEY_URI.matcher(line).replaceAll("URI=\"key.key\"");
			} else if (isUri(line)) {
				line = (ts++) + ".ts";
			}
			// Tags are copied unchanged, but lines are rejoined with \n, so \r\n line ends and
			// blank lines from the input do not survive.
			local.append(line).append('\n');
		}
		return local.toString();
	}

	/** @return the URI of the playlist's key, "" where it has none */
	public static String getM3U8key(String playlist) {
		for (String line : lines(playlist)) {
			Matcher matcher = KEY_URI.matcher(line);
			// The tag check comes first and short-circuits, so find() runs only on key lines; the
			// first key line found wins.
			if (line.startsWith("#EXT-X-KEY") && matcher.find()) {
				return matcher.group(1);
			}
		}
		return "";
	}

	/** @return the bytes the playlist states (its #EXT-X-BYTERANGE lengths), 0 where it states none */
	public static long getM3U8Size(InputStream in) {
		long size = 0;
		for (String line : lines(readQuietly(in))) {
			if (line.startsWith("#EXT-X-BYTERANGE:")) {
				// Skips the 17 characters of "#EXT-X-BYTERANGE:" and keeps the length before any
				// @offset: "1000@0" adds 1000 and "500" adds 500, 1500 in all. A length that is
				// not a number throws NumberFormatException out of the method.
				size += Long.parseLong(line.substring(17).split("@")[0].trim());
			}
		}
		return size;
	}

	/**
	 * Decodes as UTF-8 in 4096-char chunks until end of stream, and closes the reader, and with it
	 * the stream, even when a read fails.
	 */
	static String readText(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder text = new StringBuilder();
		try {
			char[] buf = new char[4096];
			int len;
			while ((len = reader.read(buf)) != -1) {
				text.append(buf, 0, len);
			}
		} finally {
			reader.close();
		}
		return text.toString();
	}

	/**
	 * Prints and swallows the IOException and returns "", so callers treat an unreadable stream
	 * like an empty playlist.
	 */
	private static String readQuietly(InputStream in) {
		try {
			return readText(in);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String[] lines(String text) {
		// Trims the whole text, then splits on each newline together with the whitespace around
		// it, so \r, indentation and runs of blank lines all disappear. Empty text gives one empty
		// string, which isUri rejects.
		return text.trim().split("\\s*\\n\\s*");
	}

	private static boolean isUri(String line) {
		return !line.isEmpty() && !line.startsWith("#");
	}
}
