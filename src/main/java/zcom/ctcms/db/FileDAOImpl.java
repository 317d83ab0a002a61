/*
 * Maps FileInfo to and from file_info through the application's single writable database. Writes
 * go through toValues, and reads copy every column back into a new FileInfo. Rows are matched by
 * episode (vid, zu, ji), not by _id, so updateFile changes every row of that episode.
 * MyApplication must have run onCreate before any call, since each call asks it for the database.
 */
package zcom.ctcms.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.bravodor.index.MyApplication;

import zcom.ctcms.bean.FileInfo;

public class FileDAOImpl implements FileDAO {

	/**
	 * Created eagerly and holds no state, so every caller can share the one instance.
	 */
	private static final FileDAOImpl sInstance = new FileDAOImpl();

	public static FileDAOImpl getInstance() {
		return sInstance;
	}

	private ContentValues toValues(FileInfo fileInfo) {
		// _id is left out, so insert gets the autoincrement value and update never changes a row's
		// id.
		ContentValues values = new ContentValues();
		values.put("vid", fileInfo.getVid());
		values.put("zu", fileInfo.getZu());
		values.put("ji", fileInfo.getJi());
		values.put("name", fileInfo.getName());
		values.put("imgurl", fileInfo.getImgurl());
		values.put("srcurl", fileInfo.getSrcurl());
		values.put("tsurl", fileInfo.getTsurl());
		values.put("type", fileInfo.getType());
		values.put("ts", fileInfo.getTs());
		values.put("over", fileInfo.getOver());
		values.put("loading", fileInfo.getLoading());
		values.put("length", fileInfo.getLength());
		values.put("finish", fileInfo.getFinish());
		values.put("tslength", fileInfo.getTslength());
		values.put("tsfinish", fileInfo.getTsfinish());
		return values;
	}

	@Override
	public int insertFile(FileInfo fileInfo) {
		// SQLiteDatabase.insert returns -1 on failure, so -1 here means no row was stored.
		return (int) MyApplication.getDb().insert("file_info", null, toValues(fileInfo));
	}

	@Override
	public void updateFile(FileInfo fileInfo) {
		// A FileInfo whose episode fields were never set matches rows with vid, zu and ji all 0.
		MyApplication.getDb().update("file_info", toValues(fileInfo), DBHelper.EPISODE,
				DBHelper.episode(fileInfo.getVid(), fileInfo.getZu(), fileInfo.getJi()));
	}

	@Override
	public boolean isExists(FileInfo fileInfo) {
		Cursor cursor = MyApplication.getDb().query("file_info", null, DBHelper.EPISODE,
				DBHelper.episode(fileInfo.getVid(), fileInfo.getZu(), fileInfo.getJi()), null, null, null);
		// True only if at least one row matched.
		boolean exists = cursor.moveToNext();
		cursor.close();
		return exists;
	}

	@Override
	public List<FileInfo> getFile(int over) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		// Ordered by _id, so rows come back in insertion order; an over value that matches no rows
		// gives an empty list.
		Cursor c = MyApplication.getDb().query("file_info", null, "over=?",
				new String[] { String.valueOf(over) }, null, null, "_id");
		while (c.moveToNext()) {
			FileInfo fileInfo = new FileInfo();
			// getColumnIndexOrThrow throws IllegalArgumentException for a missing column instead
			// of reading index -1.
			fileInfo.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
			fileInfo.setVid(c.getInt(c.getColumnIndexOrThrow("vid")));
			fileInfo.setZu(c.getInt(c.getColumnIndexOrThrow("zu")));
			fileInfo.setJi(c.getInt(c.getColumnIndexOrThrow("ji")));
			fileInfo.setName(c.getString(c.getColumnIndexOrThrow("name")));
			fileInfo.setImgurl(c.getString(c.getColumnIndexOrThrow("imgurl")));
			fileInfo.setSrcurl(c.getString(c.getColumnIndexOrThrow("srcurl")));
			fileInfo.setTsurl(c.getString(c.getColumnIndexOrThrow("tsurl")));
			fileInfo.setType(c.getString(c.getColumnIndexOrThrow("type")));
			fileInfo.setTs(c.getInt(c.getColumnIndexOrThrow("ts")));
			fileInfo.setOver(c.getInt(c.getColumnIndexOrThrow("over")));
			fileInfo.setLoading(c.getInt(c.getColumnIndexOrThrow("loading")));
			fileInfo.setLength(c.getLong(c.getColumnIndexOrThrow("length")));
			fileInfo.setFinish(c.getLong(c.getColumnIndexOrThrow("finish")));
			fileInfo.setTslength(c.getLong(c.getColumnIndexOrThrow("tslength")));
			fileInfo.setTsfinish(c.getLong(c.getColumnIndexOrThrow("tsfinish")));
			list.add(fileInfo);
		}
		c.close();
		return list;
	}
}
