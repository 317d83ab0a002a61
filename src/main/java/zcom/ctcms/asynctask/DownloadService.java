/*
 * A started, never bound, service; each command carries a FileInfo in the fileInfo extra. A start
 * runs the size probe on DownloadTask's shared executor, because network calls may not run on the
 * main thread. It then records the size on the FileInfo and hands it to a new DownloadTask, kept
 * in the concurrent mTasks map under the file's _id. A stop looks the task up there and sets its
 * isPause flag, and a file with no task is ignored.
 */
package zcom.ctcms.asynctask;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.bravodor.index.MyApplication;

import zcom.ctcms.bean.FileInfo;

/**
 * Runs the downloads. ACTION_START reads the size of what is to be fetched (an m3u8's current
 * segment, or the file) and starts a DownloadTask for it; ACTION_STOP pauses the file's task.
 */
public class DownloadService extends Service {

	/** the running tasks by file id */
	private Map<Integer, DownloadTask> mTasks = new ConcurrentHashMap<Integer, DownloadTask>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
		if ("ACTION_START".equals(intent.getAction())) {
			DownloadTask.sExecutorService.execute(new Runnable() {
				@Override
				public void run() {
					start(fileInfo);
				}
			});
		} else if ("ACTION_STOP".equals(intent.getAction())) {
			DownloadTask task = mTasks.get(fileInfo.get_id());
			if (task != null) {
				task.isPause = true;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void start(FileInfo fileInfo) {
		// A segment is probed only for an m3u8 whose ts is 0 or more; otherwise, including ts -1,
		// the whole srcurl is probed.
		boolean isTs = "m3u8".equals(fileInfo.getType()) && fileInfo.getTs() > -1;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(isTs ? fileInfo.getTsurl() : fileInfo.getSrcurl()).openConnection();
			conn.setRequestMethod("GET");
			// Only a 200 counts. Any other status, or a body with no stated length
			// (getContentLengthLong gives -1), leaves length at 0 or below, and no download
			// starts.
			long length = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLengthLong() : -1;
			if (length <= 0) {
				return;
			}
			if (isTs) {
				fileInfo.setTslength(length);
			} else {
				fileInfo.setLength(length);
			}
			// Creates the download folder and any missing parents before the task writes into it.
			new File(MyApplication.Download_Path).mkdirs();
			DownloadTask task = new DownloadTask(this, fileInfo, 1);
			// Stored before download() so that a stop arriving during the download finds the task.
			mTasks.put(fileInfo.get_id(), task);
			task.download();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
