/*
 * Opens download.db at version 1 and creates both tables the first time the database is opened.
 * Both tables name an episode by vid, zu and ji, which EPISODE and episode() turn into a where
 * clause and its arguments.
 */
package zcom.ctcms.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The download database: the file_info rows and their thread_info ranges. */
public class DBHelper extends SQLiteOpenHelper {

	/** Both tables name an episode by these columns. */
	static final String EPISODE = "vid=? and zu=? and ji=?";

	public DBHelper(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table file_info(_id integer primary key autoincrement, vid integer, zu integer, ji integer,"
				+ " name text, imgurl text, srcurl text, tsurl text, type text, ts integer, over integer, loading integer,"
				+ " length integer, finish integer, tslength integer, tsfinish integer)");
		// thread_info has no primary key: a range is found by its episode plus start_pos.
		db.execSQL("create table thread_info(vid integer, zu integer, ji integer, url text,"
				+ " start_pos integer, end_pos integer, finish integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Gives strings in the same order as EPISODE's placeholders, because selection arguments are
	 * bound as text.
	 */
	static String[] episode(int vid, int zu, int ji) {
		return new String[] { String.valueOf(vid), String.valueOf(zu), String.valueOf(ji) };
	}
}
