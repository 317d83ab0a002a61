/*
 * Downloads one file, one m3u8 segment or the playlist itself over HTTP. It splits the download
 * into byte ranges, and each DownloadThread fetches one range on the shared cached pool and writes
 * it at its own offset. download() reuses the range records saved under the file's vid/zu/ji key,
 * or splits the length into mThreadCount new ranges and stores them; it also inserts or updates
 * the file record. The threads share mFinished, isPause and mFileInfo, save progress about once a
 * second and broadcast ACTION_UPDATE. When every thread has read to end of stream,
 * checkAllThreadFinished clears the range records, updates the file's totals and broadcasts
 * ACTION_FINISHED.
 */
package zcom.ctcms.asynctask;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import tv.bravodor.index.CommonHelper;
import tv.bravodor.index.MyApplication;

import zcom.ctcms.bean.FileInfo;
import zcom.ctcms.bean.ThreadInfo;
import zcom.ctcms.db.FileDAO;
import zcom.ctcms.db.FileDAOImpl;
import zcom.ctcms.db.ThreadDAO;
import zcom.ctcms.db.ThreadDAOImpl;

public class DownloadTask {

	private static final String TAG = "DownloadTask";

	/** 线程池 **/
	public static ExecutorService sExecutorService = Executors
			.newCachedThreadPool();

	private Context mContext = null;
	private FileInfo mFileInfo = null;
	private ThreadDAO mThreadDAO = null;

	private FileDAO mFileDAO = null;

	/**
	 * Set from outside to stop; each thread checks it only after writing a buffer, so a pause
	 * takes effect between reads.
	 */
	public volatile boolean isPause = false;
	/**
	 * Bytes done across all ranges: each thread first adds its range's saved progress, then every
	 * chunk it reads; this total is what gets saved as file or segment progress.
	 */
	private AtomicLong mFinished = new AtomicLong(0);

	/**
	 * Used only when no saved ranges exist; resumed ranges keep the count they were saved with.
	 */
	private int mThreadCount = 1;

	/**
	 * Filled by download(), so download() must run before any thread can reach
	 * checkAllThreadFinished.
	 */
	private List<DownloadThread> mThreadList = null;

	public DownloadTask(Context mContext, FileInfo mFileInfo, int mThreadCount) {
		this.mContext = mContext;
		this.mFileInfo = mFileInfo;
		this.mThreadCount = mThreadCount;
		this.mThreadDAO = ThreadDAOImpl.getInstance();
		this.mFileDAO = FileDAOImpl.getInstance();

	}

	/** 开始下载 **/
	public void download() {

		// A non-empty result means resume: the saved ranges and their finish offsets are used as
		// they are, and no new ranges are built.
		List<ThreadInfo> threadInfos = mThreadDAO.getThread(
				mFileInfo.getVid(), mFileInfo.getZu(), mFileInfo.getJi());
		if (!mFileDAO.isExists(mFileInfo)) {
			mFileDAO.insertFile(mFileInfo);
		} else {
			mFileDAO.updateFile(mFileInfo);
		}

		if (threadInfos.size() == 0) {
			long len = 0;
			// A segment (ts above -1) is split by tslength and fetched from tsurl; a plain file or
			// the playlist itself (ts -1) is split by length and fetched from srcurl.
			if ("m3u8".equals(mFileInfo.getType()) && mFileInfo.getTs() > -1) {
				/** 获取每个线程下载的长度 **/
				len = mFileInfo.getTslength() / mThreadCount;
				// Example: tslength 1000 and 3 threads give len 333 and ranges 0-332, 333-665 and
				// 666-1000, the last end being set to tslength.
				for (int i = 0; i < mThreadCount; i++) {
					ThreadInfo threadInfo = new ThreadInfo(
							mFileInfo.getVid(), mFileInfo.getZu(),
							mFileInfo.getJi(), mFileInfo.getTsurl(),
							i * len, (i + 1) * len - 1, 0);
					// The last range runs to the end of the file. Only a single range can resume
					// from the file's saved progress; several new ranges start from nothing.
					if (i == mThreadCount - 1) {
						threadInfo.setEnd(mFileInfo.getTslength());
					}
					threadInfo.setFinish(mThreadCount == 1 ? mFileInfo.getTsfinish() : 0);
					threadInfos.add(threadInfo);
					mThreadDAO.insertThread(threadInfo);
				}
			} else {
				/** 获取每个线程下载的长度 **/
				len = mFileInfo.getLength() / mThreadCount;
				for (int i = 0; i < mThreadCount; i++) {
					ThreadInfo threadInfo = new ThreadInfo(
							mFileInfo.getVid(), mFileInfo.getZu(),
							mFileInfo.getJi(), mFileInfo.getSrcurl(),
							i * len, (i + 1) * len - 1, 0);
					if (i == mThreadCount - 1) {
						threadInfo.setEnd(mFileInfo.getLength());
					}
					threadInfo.setFinish(mThreadCount == 1 ? mFileInfo.getFinish() : 0);
					threadInfos.add(threadInfo);
					Log.i(TAG, "thread:" + threadInfo.toString());
					mThreadDAO.insertThread(threadInfo);
				}

			}

		}

		// Completion is judged only over the threads in this list.
		mThreadList = new ArrayList<DownloadTask.DownloadThread>();
		/** 启动多个线线程然后进行下载 **/
		for (ThreadInfo info : threadInfos) {
			DownloadThread thread = new DownloadThread(info);
			// The pool calls run() on one of its own threads; the Thread object itself is never
			// started.
			sExecutorService.execute(thread);
			// 添加到线程集合中
			mThreadList.add(thread);

		}

	}

	/**
	 * Runs once per thread that reads to end of stream and goes on only when every range has; synchronized
	 * so these runs do not overlap. Removing the range records makes the next download() build fresh ranges.
	 */
	private synchronized void checkAllThreadFinished() {
		for (DownloadThread thread : mThreadList) {
			if (!thread.isFinished) {
				return;
			}
		}

		mThreadDAO.deleteThread(mFileInfo.getVid(),
				mFileInfo.getZu(), mFileInfo.getJi());
		if ("m3u8".equals(mFileInfo.getType())) {

			// 单个ts 扩大tslength， ts全部下载完length和当前length一直
			if (mFileInfo.getTs() > -1) {
				// finish grows by one segment length per finished segment, while tsfinish tracks
				// bytes of the segment in progress.
				mFileInfo.setFinish(mFileInfo.getFinish() + mFileInfo.getTslength());
				// 获取 m3u8 的长度
				File file = new File(MyApplication.Download_Path
						+ mFileInfo.getName() + "/src_m3u8");
				int tsnum = 0;
				// tsnum stays 0 if the saved playlist cannot be opened.
				try {
					tsnum = CommonHelper.getM3U8Url(new FileInputStream(file),
							CommonHelper.getM3U8Host(mFileInfo.getSrcurl())).size();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// The total is estimated as the mean of segment count times this segment's length
				// and the previous length; e.g. 20 segments of 500 and a length of 12000 give
				// (10000+12000)/2 = 11000.
				int ll = (int) ((tsnum * mFileInfo.getTslength() + mFileInfo
						.getLength()) / 2L);
				// If bytes finished already pass the estimate, the length becomes finish*10/9, so
				// progress shows about 90%; e.g. finish 9000 gives 10000.
				if (ll < mFileInfo.getFinish()) {
					ll = (int) (mFileInfo.getFinish() * 10L / 9L);
				}
				mFileInfo.setLength(ll);
				/** 通知UI界面 扩大length 更新进度 **/
				Intent intent = new Intent("ACTION_UPDATE");
				intent.putExtra("finished", mFileInfo.getTslength());
				intent.putExtra("lengthed", mFileInfo.getLength());
				intent.putExtra("id", mFileInfo.get_id());
				mContext.sendBroadcast(intent);
			}

		} else {
			// 设置完成标识
			mFileInfo.setOver(1);
			mFileInfo.setFinish(mFileInfo.getLength());
			mFileDAO.updateFile(mFileInfo);
		}

		Log.i(TAG, "finish:ok");
		
		// Sent for every completed task, including the playlist fetch (ts -1), which changes no
		// totals above.
		Intent intent = new Intent("ACTION_FINISHED");
		intent.putExtra("fileInfo", mFileInfo);
		// 通知Activity 下载完毕了
		mContext.sendBroadcast(intent);

	}
	/**
	 * Fetches one saved range, resuming at start plus finish, and writes it into the destination
	 * file at that offset.
	 */
	class DownloadThread extends Thread {
		private ThreadInfo threadInfo = null;

		public boolean isFinished = false;

		public DownloadThread(ThreadInfo threadInfo) {
			this.threadInfo = threadInfo;
		}

		@Override
		public void run() {

			HttpURLConnection conn = null;
			RandomAccessFile randomFile = null;
			InputStream is = null;

			try {

				URL url = new URL(threadInfo.getUrl());

				conn = (HttpURLConnection) url.openConnection();
				Log.i(TAG, "conn-d:" + conn);
				conn.setRequestMethod("GET");

				// 设置下载位置
				long start = threadInfo.getStart() + threadInfo.getFinish();
				// Example: range 0-332 with 100 bytes done gives start 100 and requests
				// bytes=100-332.
				conn.setRequestProperty("Range", "bytes=" + start + "-"
						+ threadInfo.getEnd());

				// 设置文件写入的位置
				File file = new File(MyApplication.Download_Path,
						mFileInfo.getName());
				// Plain files go to Download_Path/name; m3u8 files go into a folder of that name,
				// as src_m3u8 for the playlist or <ts>.ts for a segment.
				if ("m3u8".equals(mFileInfo.getType())) {
					if (mFileInfo.getTs() == -1) {
						file = new File(MyApplication.Download_Path + mFileInfo.getName()
								+ "/src_m3u8");
					} else {
						file = new File(MyApplication.Download_Path + mFileInfo.getName()
								+ "/" + mFileInfo.getTs() + ".ts");
					}
				}
				randomFile = new RandomAccessFile(file, "rwd");
				// Seeking to the requested offset keeps the threads writing to disjoint regions of
				// the same file.
				randomFile.seek(start);

				Intent intent = new Intent("ACTION_UPDATE");
				// Saved progress is counted before the response code is checked, so it is added
				// whatever the server answers.
				mFinished.addAndGet(threadInfo.getFinish());
				// Only a 206 reply is read; any other code ends the thread without reading and
				// leaves isFinished false.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
					// 读取数据
					is = conn.getInputStream();
					byte[] buf = new byte[4096];
					int len = 0;
					long time = System.currentTimeMillis();
					while ((len = is.read(buf)) != -1) {
						// 写入文件
						randomFile.write(buf, 0, len);

						// 累加整个文件完成度
						mFinished.addAndGet(len);
						// 累加每个线程完成度
						threadInfo.setFinish(threadInfo.getFinish() + len);

						// 每秒广播一次下载进度并保存
						if (System.currentTimeMillis() - time > 1000) {
							time = System.currentTimeMillis();
							intent.putExtra("finished", mFinished.get());
							intent.putExtra("lengthed", mFileInfo.getLength());
							intent.putExtra("id", mFileInfo.get_id());

							mContext.sendBroadcast(intent);
							// A segment saves its progress to tsfinish, so finish keeps only the
							// sum of completed segments.
							if ("m3u8".equals(mFileInfo.getType())
									&& mFileInfo.getTs() > -1) {
								mFileInfo.setTsfinish(mFinished.get());
							} else {
								mFileInfo.setFinish(mFinished.get());
							}
							mFileDAO.updateFile(mFileInfo);
							// This range's progress is stored under its start offset.
							mThreadDAO.updateThread(mFileInfo.getVid(),
									mFileInfo.getZu(), mFileInfo.getJi(),
									threadInfo.getStart(), threadInfo.getFinish());
						}

						// 在下载暂停时，保存下载状态并结束
						if (isPause) {
							mFileInfo.setLoading(0);
							mFileDAO.updateFile(mFileInfo);
							// Deleting the range records makes the next download() rebuild ranges
							// from the saved file progress, which a new single range resumes from.
							mThreadDAO.deleteThread(mFileInfo.getVid(),
									mFileInfo.getZu(), mFileInfo.getJi());
							return;

						}

					}

					// Marked and checked under one lock, so only the last range to end finishes the file.
					synchronized (DownloadTask.this) {
						isFinished = true;
						Log.i(TAG, "over:" + mFinished.get());
						/** 检查下载任务是否完成 **/
						checkAllThreadFinished();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// As on pause: the file is no longer loading, and its saved progress and ranges stay.
				mFileInfo.setLoading(0);
				mFileDAO.updateFile(mFileInfo);
			} finally {
				try {
					if (conn != null)
						conn.disconnect();
					if (randomFile != null)
						randomFile.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
