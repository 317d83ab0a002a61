/*
 * Runs DownloadService and DownloadTask under Robolectric against a local TestServer that serves
 * one 400000-byte body at /f. Each test inserts a file row with row(), drives the service through
 * send() or a task directly, then polls the database with waitFor, because the bytes are fetched
 * on other threads. The tests check four things: a stopped download resumes with a Range request
 * from the finish count stored in its row; an m3u8 row writes its segment to a numbered file; two
 * ranges resume from their own thread records and broadcast one finish; and a dead server still
 * clears the loading flag.
 */
package zcom.ctcms.asynctask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.bravodor.index.TestServer.waitFor;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import tv.bravodor.index.MyApplication;
import tv.bravodor.index.TestServer;

import zcom.ctcms.bean.FileInfo;
import zcom.ctcms.bean.ThreadInfo;
import zcom.ctcms.db.FileDAOImpl;
import zcom.ctcms.db.ThreadDAOImpl;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private Application app;
	private TestServer server;
	private ServiceController<DownloadService> service;
	/**
	 * Filled in setUp with i % 251, so a chunk written at the wrong offset (other than a multiple
	 * of 251) breaks the final assertArrayEquals.
	 */
	private byte[] body = new byte[400000];

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i % 251);
		}
		server = new TestServer().put("/f", body);
		// The mp4 rows are named "f", and the tests read the result from Download_Path + "f", so
		// this folder has to exist first.
		new File(MyApplication.Download_Path).mkdirs();
		// Created once per test, and send() reuses this controller, so every start and stop
		// command reaches the same service instance.
		service = Robolectric.buildService(DownloadService.class).create();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Inserts the row with loading set to 1 and both URLs on /f. It stores the DAO's id back into
	 * the object, so the service updates that same row and stored() can re-read it.
	 */
	private FileInfo row(String type, int ts) {
		FileInfo fileInfo = new FileInfo();
		fileInfo.setName("f");
		fileInfo.setType(type);
		fileInfo.setTs(ts);
		fileInfo.setSrcurl(server.url("/f"));
		fileInfo.setTsurl(server.url("/f"));
		fileInfo.setLoading(1);
		fileInfo.set_id(FileDAOImpl.getInstance().insertFile(fileInfo));
		return fileInfo;
	}

	/**
	 * getFile(0) holds the unfinished rows, and each test inserts just one, so this re-reads that
	 * row to see what the worker threads wrote.
	 */
	private FileInfo stored() {
		return FileDAOImpl.getInstance().getFile(0).get(0);
	}

	private void send(String action, FileInfo fileInfo) {
		service.withIntent(new Intent(app, DownloadService.class).setAction(action).putExtra("fileInfo", fileInfo)).startCommand(0, 1);
	}

	@Test
	public void stopPausesAndStartResumesFromSavedBytes() throws Exception {
		// Throttles the transfer so the stop lands mid-file, which the strict bounds on saved then
		// require.
		server.slowMillis = 40;
		send("ACTION_START", row("mp4", 0));
		waitFor(() -> stored().getFinish() > 0);
		// Passes the freshly read row rather than the original object, so the stop carries the
		// current id and progress.
		send("ACTION_STOP", stored());
		waitFor(() -> stored().getLoading() == 0);
		long saved = stored().getFinish();
		assertTrue(saved > 0 && saved < body.length);

		server.slowMillis = 0;
		send("ACTION_START", stored());
		// The row turning up in getFile(1) is how completion shows in the database.
		waitFor(() -> FileDAOImpl.getInstance().getFile(1).size() == 1);
		// ranges.get(1) is the second request, the resume. Its end is body.length, not body.length
		// - 1; for example, with saved 12000 the header is "bytes=12000-400000".
		assertEquals("bytes=" + saved + "-" + body.length, server.ranges.get(1));
		assertArrayEquals(body, Files.readAllBytes(new File(MyApplication.Download_Path + "f").toPath()));
	}

	@Test
	public void m3u8SegmentGoesToItsNumberedFile() throws Exception {
		// For an m3u8 row the name is a folder and ts picks the file inside it, so ts 2 writes
		// f/2.ts.
		new File(MyApplication.Download_Path + "f").mkdirs();
		send("ACTION_START", row("m3u8", 2));
		File segment = new File(MyApplication.Download_Path + "f/2.ts");
		waitFor(() -> segment.length() == body.length);
		assertArrayEquals(body, Files.readAllBytes(segment.toPath()));
	}

	@Test
	public void twoRangesSplitTheFileResumeFromTheirOwnRecordsAndFinishOnce() throws Exception {
		FileInfo fileInfo = row("mp4", 0);
		fileInfo.setLength(body.length);
		server.slowMillis = 40;
		DownloadTask killed = new DownloadTask(app, fileInfo, 2);
		killed.download();
		waitFor(() -> stored().getFinish() > 0);
		// what the database holds when the process dies here; the pause only stops the old threads
		List<ThreadInfo> saved = ThreadDAOImpl.getInstance().getThread(0, 0, 0);
		// Raising isPause makes the old threads stop. The sleep then gives them time to quit
		// before the snapshot of thread records is written back.
		killed.isPause = true;
		waitFor(() -> stored().getLoading() == 0);
		Thread.sleep(300);
		for (ThreadInfo threadInfo : saved) {
			ThreadDAOImpl.getInstance().insertThread(threadInfo);
		}

		server.slowMillis = 0;
		new DownloadTask(app, stored(), 2).download();
		waitFor(() -> FileDAOImpl.getInstance().getFile(1).size() == 1);
		// Waits after the finish so that a second ACTION_FINISHED from the other thread would have
		// time to arrive before the count of exactly 1 is taken.
		Thread.sleep(300);
		assertTrue(server.ranges.containsAll(Arrays.asList("bytes=0-199999", "bytes=200000-400000")));
		assertArrayEquals(body, Files.readAllBytes(new File(MyApplication.Download_Path + "f").toPath()));
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> "ACTION_FINISHED".equals(i.getAction())).count());
	}

	@Test
	public void networkErrorLeavesTheFileNotLoading() {
		FileInfo fileInfo = row("mp4", 0);
		fileInfo.setLength(body.length);
		// Stopping the server before download() makes every connection fail. The only check is
		// that loading returns to 0.
		server.stop();
		new DownloadTask(app, fileInfo, 1).download();
		waitFor(() -> stored().getLoading() == 0);
	}
}
