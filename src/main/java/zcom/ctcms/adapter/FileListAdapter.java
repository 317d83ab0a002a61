/*
 * Backs the download list with the FileInfo list it is given and draws each row in code.
 * updateProgress changes those same objects and redraws, so edits land in the caller's list.
 */
package zcom.ctcms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import zcom.ctcms.bean.FileInfo;

/** The download list: a row per file, with its progress in mode 0 (unfinished), its name alone in mode 1. */
public class FileListAdapter extends BaseAdapter {

	private Context mContext;
	private List<FileInfo> mFileList;
	/**
	 * 0 adds a progress bar under the name; any other value shows the name alone.
	 */
	private int mMode;

	public FileListAdapter(Context context, List<FileInfo> fileList, int mode) {
		mContext = context;
		mFileList = fileList;
		mMode = mode;
	}

	@Override
	public int getCount() {
		return mFileList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the database row id, so an item keeps its id when rows move.
		return mFileList.get(position).get_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileInfo fileInfo = mFileList.get(position);
		// A new row is built on every call; convertView is not reused.
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(24, 24, 24, 24);
		TextView name = new TextView(mContext);
		name.setText(fileInfo.getName());
		row.addView(name);
		if (mMode == 0) {
			ProgressBar progress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
			progress.setMax(100);
			// Percent of bytes done: 512 of 2048 gives 25. A length of 0 or less shows 0 rather
			// than dividing by zero. finish*100 is computed as a long.
			progress.setProgress(fileInfo.getLength() > 0 ? (int) (fileInfo.getFinish() * 100 / fileInfo.getLength()) : 0);
			row.addView(progress);
		}
		return row;
	}

	/** Shows finished of length on the row whose _id is id. */
	public void updateProgress(int id, long finished, long length) {
		for (FileInfo fileInfo : mFileList) {
			// Every row with that id is updated and the list redrawn; an unknown id changes
			// nothing.
			if (fileInfo.get_id() == id) {
				fileInfo.setFinish(finished);
				fileInfo.setLength(length);
				notifyDataSetChanged();
			}
		}
	}
}
