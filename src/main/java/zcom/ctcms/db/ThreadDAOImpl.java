/*
 * Keeps thread_info in step with ThreadInfo through the application's writable database; it
 * selects rows by episode, and a single range by episode plus start_pos.
 */
package zcom.ctcms.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.bravodor.index.MyApplication;

import zcom.ctcms.bean.ThreadInfo;

public class ThreadDAOImpl implements ThreadDAO {

	/**
	 * Eager and stateless, so all callers share it.
	 */
	private static final ThreadDAOImpl sInstance = new ThreadDAOImpl();

	public static ThreadDAOImpl getInstance() {
		return sInstance;
	}

	@Override
	public void insertThread(ThreadInfo threadInfo) {
		ContentValues values = new ContentValues();
		values.put("vid", threadInfo.getVid());
		values.put("zu", threadInfo.getZu());
		values.put("ji", threadInfo.getJi());
		values.put("url", threadInfo.getUrl());
		values.put("start_pos", threadInfo.getStart());
		values.put("end_pos", threadInfo.getEnd());
		values.put("finish", threadInfo.getFinish());
		// No duplicate check: inserting the same range twice gives two rows, and updateThread then
		// changes both.
		MyApplication.getDb().insert("thread_info", null, values);
	}

	@Override
	public List<ThreadInfo> getThread(int vid, int zu, int ji) {
		List<ThreadInfo> list = new ArrayList<ThreadInfo>();
		Cursor c = MyApplication.getDb().query("thread_info", null, DBHelper.EPISODE,
				DBHelper.episode(vid, zu, ji), null, null, null);
		while (c.moveToNext()) {
			list.add(new ThreadInfo(vid, zu, ji, c.getString(c.getColumnIndexOrThrow("url")),
					c.getLong(c.getColumnIndexOrThrow("start_pos")), c.getLong(c.getColumnIndexOrThrow("end_pos")),
					c.getLong(c.getColumnIndexOrThrow("finish"))));
		}
		c.close();
		return list;
	}

	@Override
	public void updateThread(int vid, int zu, int ji, long start, long finished) {
		ContentValues values = new ContentValues();
		values.put("finish", finished);
		// start is bound as the fourth argument after the episode. Only finish is written, and
		// end_pos keeps its inserted value. A start that matches nothing changes no row.
		MyApplication.getDb().update("thread_info", values, DBHelper.EPISODE + " and start_pos=?",
				new String[] { String.valueOf(vid), String.valueOf(zu), String.valueOf(ji), String.valueOf(start) });
	}

	@Override
	public void deleteThread(int vid, int zu, int ji) {
		// Removes every range of the episode in one statement.
		MyApplication.getDb().delete("thread_info", DBHelper.EPISODE, DBHelper.episode(vid, zu, ji));
	}
}
