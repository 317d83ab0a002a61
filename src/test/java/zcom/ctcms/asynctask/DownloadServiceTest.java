package zcom.ctcms.asynctask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.bravodor.index.TestServer.waitFor;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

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
import zcom.ctcms.db.FileDAOImpl;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private Application app;
	private TestServer server;
	private ServiceController<DownloadService> service;
	private byte[] body = new byte[400000];

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i % 251);
		}
		server = new TestServer().put("/f", body);
		service = Robolectric.buildService(DownloadService.class).create();
	}

	@After
	public void tearDown() {
		server.stop();
	}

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

	private FileInfo stored() {
		return FileDAOImpl.getInstance().getFile(0).get(0);
	}

	private void send(String action, FileInfo fileInfo) {
		service.withIntent(new Intent(app, DownloadService.class).setAction(action).putExtra("fileInfo", fileInfo)).startCommand(0, 1);
	}

	@Test
	public void stopPausesAndStartResumesFromSavedBytes() throws Exception {
		server.slowMillis = 40;
		send("ACTION_START", row("mp4", 0));
		waitFor(() -> stored().getFinish() > 0);
		send("ACTION_STOP", stored());
		waitFor(() -> stored().getLoading() == 0);
		long saved = stored().getFinish();
		assertTrue(saved > 0 && saved < body.length);

		server.slowMillis = 0;
		send("ACTION_START", stored());
		waitFor(() -> FileDAOImpl.getInstance().getFile(1).size() == 1);
		assertEquals("bytes=" + saved + "-" + body.length, server.ranges.get(1));
		assertArrayEquals(body, Files.readAllBytes(new File(MyApplication.Download_Path + "f").toPath()));
	}

	@Test
	public void m3u8SegmentGoesToItsNumberedFile() throws Exception {
		new File(MyApplication.Download_Path + "f").mkdirs();
		send("ACTION_START", row("m3u8", 2));
		File segment = new File(MyApplication.Download_Path + "f/2.ts");
		waitFor(() -> segment.length() == body.length);
		assertArrayEquals(body, Files.readAllBytes(segment.toPath()));
	}
}
