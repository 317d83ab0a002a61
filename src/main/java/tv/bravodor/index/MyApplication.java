/*
 * Sets the shared statics once in onCreate, before any activity or service runs; until then they
 * read null.
 */
package tv.bravodor.index;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import zcom.ctcms.bean.BannerBean;
import zcom.ctcms.db.DBHelper;

/**
 * Keeps what the screens share: the server's addresses from the host setting, the download
 * folder, the download database and the banner list.
 */
public class MyApplication extends Application {

	/** the show API; the show's id is appended to it */
	public static String Url_Vod_show;
	/** the download folder, ending in "/" */
	public static String Download_Path;
	private static DBHelper dbHelper;
	private static List<BannerBean> banner = new ArrayList<BannerBean>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Callers append a show id to this; id 4 gives the host followed by vod/show?id=4.
		Url_Vod_show = getString(R.string.host) + "vod/show?id=";
		Download_Path = getFilesDir().getAbsolutePath() + "/download/";
		// DBHelper does not open the database here; getWritableDatabase opens or creates it on
		// first use and then returns that same open instance.
		dbHelper = new DBHelper(this);
	}

	public static SQLiteDatabase getDb() {
		return dbHelper.getWritableDatabase();
	}

	public static List<BannerBean> getBanner() {
		return banner;
	}

	public static void setBanner(List<BannerBean> banner) {
		// Stores the reference it is given; the list is shared, not copied.
		MyApplication.banner = banner;
	}
}
