/*
 * Opens SelectJiActivity on a show served by TestServer and checks both what the screen shows and
 * what a tap on an episode adds to the download list. Each episode's purl leads to a /link/ reply
 * naming an mp4, an m3u8 (as a string or a one-item array), the ext "link", or a missing video.
 * The m3u8 index leads through one variant to PLAYLIST with an AES-128 key. open() sets the pay
 * flag and waits for the loading layout to hide; tap() clears the toast record and waits for the
 * next toast, because the handlers answer off the main thread.
 */
package zcom.ctcms.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.bravodor.index.TestServer.waitFor;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tv.bravodor.index.MyApplication;
import tv.bravodor.index.R;
import tv.bravodor.index.TestServer;

import zcom.ctcms.asynctask.DownloadService;
import zcom.ctcms.bean.FileInfo;
import zcom.ctcms.bean.JiBean;
import zcom.ctcms.db.FileDAOImpl;

@RunWith(RobolectricTestRunner.class)
public class SelectJiActivityTest {

	/**
	 * Served as k.bin; the tests only check that these bytes are copied unchanged into key.key.
	 */
	private static final byte[] KEY = { 0, 1, (byte) 0x80, (byte) 0xff, 10, 13, 127, (byte) 0xc3, 5, 6, 7, 8, 9, 10, 11, 12 };
	/**
	 * Three segments and a key URI, all relative to the playlist. The added row's local .m3u8
	 * rewrites them to key.key and 0.ts, 1.ts, 2.ts.
	 */
	private static final String PLAYLIST = "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"k.bin\"\n"
			+ "#EXTINF:1,\nseg0.ts\n#EXTINF:1,\nseg1.ts\n#EXTINF:1,\nseg2.ts\n#EXT-X-ENDLIST\n";

	private Application app;
	private TestServer server;
	private SelectJiActivity activity;
	private byte[] movie = new byte[30000];

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The uid and token saved here are appended to the show request, as the check on
		// requests.get(0) shows.
		app.getSharedPreferences("config", 0).edit().putInt("uid", 7).putString("user_token", "tk").commit();
		for (int i = 0; i < movie.length; i++) {
			movie[i] = (byte) (i * 31);
		}
		server = new TestServer();
		// Points the activity's show lookup at the test server; it appends the id, uid and token
		// to this prefix.
		MyApplication.Url_Vod_show = server.url("/show?id=");
		server.put("/link/mp4", "{\"msg\":\"ok\",\"ext\":\"mp4\",\"url\":\"" + server.url("/m/a.mp4") + "\"}")
				.put("/link/m3u8", "{\"msg\":\"ok\",\"ext\":\"m3u8\",\"url\":\"" + server.url("/m/index.m3u8") + "\"}")
				.put("/link/m3u8arr", "{\"msg\":\"ok\",\"ext\":\"m3u8\",\"url\":[\"" + server.url("/m/index.m3u8") + "\"]}")
				.put("/link/gone", "{\"msg\":\"视频不存在\"}")
				.put("/m/a.mp4", movie).put("/m/index.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nhls.m3u8\n")
				.put("/m/hls.m3u8", PLAYLIST).put("/m/k.bin", KEY);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String ji(String name, String ext, String link) {
		return "{\"name\":\"" + name + "\",\"ext\":\"" + ext + "\",\"purl\":\"" + server.url("/link/" + link) + "\"}";
	}

	/** Opens the picker on show 1 with the pay given and waits until it is loaded. */
	private void open(int pay) {
		// pay is the only thing varied. The first group holds five episodes at positions 0 to 4,
		// and the second holds one.
		server.put("/show", "{\"id\":1,\"name\":\"剧\",\"pic\":\"p.png\",\"pay\":" + pay + ",\"zu\":[{\"name\":\"第一组\",\"ji\":["
				+ ji("第1集", "mp4", "mp4") + "," + ji("第2集", "m3u8", "m3u8") + "," + ji("第3集", "m3u8", "m3u8arr") + ","
				+ ji("外链", "link", "mp4") + "," + ji("第5集", "mp4", "gone") + "]},{\"name\":\"第二组\",\"ji\":[" + ji("花絮", "mp4", "mp4") + "]}]}");
		ActivityController<SelectJiActivity> controller = Robolectric.buildActivity(SelectJiActivity.class,
				new Intent(app, SelectJiActivity.class).putExtra("id", 1));
		activity = controller.setup().get();
		waitFor(() -> view(R.id.sj_wait_layout).getVisibility() == View.GONE);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String tap(int position) {
		GridView grid = (GridView) view(R.id.ji_list);
		ShadowToast.reset();
		grid.performItemClick(null, position, position);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void showsShowGroupsAndControls() {
		open(0);
		assertTrue(server.requests.get(0).endsWith("/show?id=1&uid=7&token=tk"));
		assertEquals("剧 - ", ((TextView) view(R.id.sj_name)).getText().toString());
		assertEquals("第一组", ((TextView) view(R.id.sj_zu_name)).getText().toString());
		GridView jiList = (GridView) view(R.id.ji_list);
		// Five, because the first group's episodes are shown until another group is picked.
		assertEquals(5, jiList.getAdapter().getCount());
		assertTrue(((TextView) view(R.id.sj_storge_txt)).getText().toString().startsWith("总空间"));

		((GridView) view(R.id.zu_list)).performItemClick(null, 1, 1);
		assertEquals("第二组", ((TextView) view(R.id.sj_zu_name)).getText().toString());
		assertEquals("花絮", ((JiBean) jiList.getAdapter().getItem(0)).name);

		// These controls are found by tag rather than by id.
		View zuControl = activity.getWindow().getDecorView().findViewWithTag("zushow");
		zuControl.performClick();
		assertEquals(View.VISIBLE, view(R.id.zu_list).getVisibility());
		zuControl.performClick();
		assertEquals(View.GONE, view(R.id.zu_list).getVisibility());

		activity.getWindow().getDecorView().findViewWithTag("download_act").performClick();
		assertEquals(DownLoadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		activity.getWindow().getDecorView().findViewWithTag("back").performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusesWhatCannotBeAdded() {
		open(0);
		// With pay 0 the tap is refused with the rights message before any link is used. open(1)
		// then reloads the show as paid.
		assertEquals("抱歉，没有下载权限，请开通VIP或购买该视频", tap(0));
		open(1);
		assertEquals("抱歉，该视频无法下载link", tap(3));
		// The msg from the link reply is toasted exactly as the server sent it.
		assertEquals("视频不存在", tap(4));
		// A playlist with no segments makes the m3u8 add fail with the resource-error toast.
		server.put("/m/hls.m3u8", "#EXTM3U\n#EXT-X-ENDLIST\n");
		assertEquals("资源错误，添加下载失败", tap(1));
		assertEquals("已加入下载列表", tap(0));
		// Order matters: the first mp4 tap adds a row, and the repeat is refused, so exactly one
		// row is left.
		assertEquals("请勿重复下载", tap(0));
		assertEquals(1, FileDAOImpl.getInstance().getFile(0).size());
	}

	@Test
	public void addsMp4AndServiceFetchesIt() throws Exception {
		open(1);
		assertEquals("已加入下载列表", tap(0));
		Intent start = shadowOf(app).getNextStartedService();
		FileInfo sent = (FileInfo) start.getSerializableExtra("fileInfo");
		assertEquals("ACTION_START", start.getAction());
		assertEquals(server.url("/m/a.mp4"), sent.getSrcurl());
		assertEquals("mp4", FileDAOImpl.getInstance().getFile(0).get(0).getType());

		// Runs the service on the very intent the activity started, so the row it sent is the one
		// downloaded.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		waitFor(() -> FileDAOImpl.getInstance().getFile(1).size() == 1);
		FileInfo done = FileDAOImpl.getInstance().getFile(1).get(0);
		assertEquals(movie.length, done.getFinish());
		assertEquals(movie.length, done.getLength());
		// The file is named show name, "-", episode name, directly in Download_Path.
		assertArrayEquals(movie, Files.readAllBytes(new File(MyApplication.Download_Path + "剧-第1集").toPath()));
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ACTION_FINISHED".equals(i.getAction())));
	}

	@Test
	public void addsM3u8WithItsPlaylistsAndKey() throws Exception {
		open(1);
		// Positions 1 and 2 reach the same playlist, one through a string url and one through a
		// one-item array. Their names are 剧-第2集 and 剧-第3集 (position + 1).
		for (int position = 1; position <= 2; position++) {
			String name = "剧-第" + (position + 1) + "集";
			tap(position);
			// The test waits for key.key to reach full length before reading the playlists and the
			// row.
			waitFor(() -> new File(MyApplication.Download_Path + name + "/key.key").length() == KEY.length);
			String dir = MyApplication.Download_Path + name + "/";
			assertEquals(PLAYLIST, new String(Files.readAllBytes(new File(dir + "src_m3u8").toPath())));
			String local = new String(Files.readAllBytes(new File(dir + ".m3u8").toPath()));
			assertTrue(local, local.contains("URI=\"key.key\"\n#EXTINF:1,\n0.ts\n#EXTINF:1,\n1.ts\n#EXTINF:1,\n2.ts\n"));
			assertArrayEquals(KEY, Files.readAllBytes(new File(dir + "key.key").toPath()));

			List<FileInfo> rows = FileDAOImpl.getInstance().getFile(0);
			// The newest row is the last one in getFile(0).
			FileInfo row = rows.get(rows.size() - 1);
			assertEquals(name, row.getName());
			assertEquals(0, row.getTs());
			// The row starts at segment 0, whose name is resolved against /m/. The segments
			// themselves are never served.
			assertEquals(server.url("/m/seg0.ts"), row.getTsurl());
			assertEquals(server.url("/m/hls.m3u8"), row.getSrcurl());
			assertEquals("m3u8", row.getType());
			// Three segments times 512 * 1024 gives 1572864. Since no segment is served, the
			// length comes from the segment count, not from any fetched size.
			assertEquals(3 * 512 * 1024, row.getLength());
			assertEquals(name, ((FileInfo) shadowOf(app).getNextStartedService().getSerializableExtra("fileInfo")).getName());
		}
	}
}
