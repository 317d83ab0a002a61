/*
 * Drives DownLoadActivity over three rows: one finished mp4, plus unfinished mp4 and m3u8 rows. It
 * checks the two tab lists, progress and finish broadcasts, the m3u8 step from one segment to the
 * next, and the player intent a tap starts. Rows with over 1 appear in the finished list and
 * getFile(1), and rows with over 0 in the unfinished list and getFile(0). broadcast() sends an
 * intent and then idles the main looper, so the activity's receiver has run before anything is
 * asserted.
 */
package zcom.ctcms.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tv.bravodor.index.LocalPlayerAcitvity;
import tv.bravodor.index.MyApplication;
import tv.bravodor.index.R;

import zcom.ctcms.bean.FileInfo;
import zcom.ctcms.db.FileDAOImpl;

@RunWith(RobolectricTestRunner.class)
public class DownLoadActivityTest {

	private Application app;
	private DownLoadActivity activity;
	private FileInfo mp4;
	private FileInfo m3u8;

	/**
	 * Length 1000 makes a finished count of 250 read as 25 percent. The srcurl folder h.test/v/ is
	 * what the next m3u8 segment name is resolved against.
	 */
	private FileInfo row(int ji, String name, String type, int over) {
		FileInfo fileInfo = new FileInfo();
		fileInfo.setVid(1);
		fileInfo.setJi(ji);
		fileInfo.setName(name);
		fileInfo.setType(type);
		fileInfo.setOver(over);
		fileInfo.setSrcurl("http://h.test/v/" + name);
		fileInfo.setLength(1000);
		fileInfo.set_id(FileDAOImpl.getInstance().insertFile(fileInfo));
		return fileInfo;
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		row(0, "done.mp4", "mp4", 1);
		mp4 = row(1, "a.mp4", "mp4", 0);
		m3u8 = row(2, "m3", "m3u8", 0);
		activity = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsRowsInTabsAndSwitches() {
		assertEquals(1, list(R.id.down_file_oklist).getAdapter().getCount());
		assertEquals(2, list(R.id.down_file_nolist).getAdapter().getCount());
		assertEquals(View.VISIBLE, list(R.id.down_file_nolist).getVisibility());
		assertEquals(View.GONE, list(R.id.down_file_oklist).getVisibility());

		activity.findViewById(R.id.down_ok).performClick();
		assertEquals(View.VISIBLE, list(R.id.down_file_oklist).getVisibility());
		assertEquals(View.GONE, list(R.id.down_file_nolist).getVisibility());
		assertEquals(Color.parseColor("#ff6600"), ((TextView) activity.findViewById(R.id.down_ok)).getCurrentTextColor());

		activity.findViewById(R.id.menu_download_layout).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void updateMovesProgressAndMp4FinishMovesRow() {
		// 250 of 1000 gives 25 on the ProgressBar, the row view's second child.
		broadcast(new Intent("ACTION_UPDATE").putExtra("id", mp4.get_id()).putExtra("finished", 250L).putExtra("lengthed", 1000L));
		ListView nolist = list(R.id.down_file_nolist);
		// A null convertView makes the adapter build a fresh row from its current data rather than
		// reuse a stale one.
		ViewGroup first = (ViewGroup) nolist.getAdapter().getView(0, null, nolist);
		assertEquals(25, ((ProgressBar) first.getChildAt(1)).getProgress());

		// Finishing an mp4 moves its row across: unfinished goes from 2 to 1 and finished from 1
		// to 2, and a toast names the file.
		broadcast(new Intent("ACTION_FINISHED").putExtra("fileInfo", mp4));
		assertEquals(1, list(R.id.down_file_nolist).getAdapter().getCount());
		assertEquals(2, list(R.id.down_file_oklist).getAdapter().getCount());
		assertEquals("a.mp4下载完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void broadcastsReachAScreenWithNoUnfinishedRows() {
		// Marking every row over leaves the unfinished list empty. The update below, for an id no
		// longer listed and without "lengthed", must not throw, and the finish must still toast.
		for (FileInfo fileInfo : FileDAOImpl.getInstance().getFile(0)) {
			fileInfo.setOver(1);
			FileDAOImpl.getInstance().updateFile(fileInfo);
		}
		activity = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		broadcast(new Intent("ACTION_UPDATE").putExtra("id", mp4.get_id()).putExtra("finished", 250L));
		broadcast(new Intent("ACTION_FINISHED").putExtra("fileInfo", mp4));
		assertEquals("a.mp4下载完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void m3u8FinishStartsNextSegmentThenMovesRow() throws Exception {
		File dir = new File(MyApplication.Download_Path + "m3");
		dir.mkdirs();
		// The finish handler reads this saved src_m3u8 from the row's folder to pick the next
		// segment. It lists two, seg0.ts and seg1.ts.
		Files.write(new File(dir, "src_m3u8").toPath(), "#EXTM3U\n#EXTINF:1,\nseg0.ts\n#EXTINF:1,\nseg1.ts\n#EXT-X-ENDLIST\n".getBytes());

		broadcast(new Intent("ACTION_FINISHED").putExtra("fileInfo", m3u8));
		// After the first finish the row stays unfinished. ts goes from 0 to 1, tsurl becomes
		// seg1.ts resolved against the srcurl folder, and an ACTION_START service intent is sent
		// for it.
		FileInfo stored = FileDAOImpl.getInstance().getFile(0).get(1);
		assertEquals(1, stored.getTs());
		assertEquals("http://h.test/v/seg1.ts", stored.getTsurl());
		Intent next = shadowOf(app).getNextStartedService();
		assertEquals("ACTION_START", next.getAction());
		assertEquals(1, ((FileInfo) next.getSerializableExtra("fileInfo")).getTs());

		// ts 1 is the last of the two segments, so this finish marks the row over instead of
		// starting another.
		broadcast(new Intent("ACTION_FINISHED").putExtra("fileInfo", stored));
		assertEquals(2, FileDAOImpl.getInstance().getFile(1).size());
		assertEquals(2, list(R.id.down_file_oklist).getAdapter().getCount());
		assertEquals("m3下载完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingRowPlaysDownloadedFile() {
		ListView nolist = list(R.id.down_file_nolist);
		for (int i = 0; i < 2; i++) {
			nolist.performItemClick(null, i, i);
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(LocalPlayerAcitvity.class.getName(), intent.getComponent().getClassName());
			LocalPlayerAcitvity player = Robolectric.buildActivity(LocalPlayerAcitvity.class, intent).setup().get();
			VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
			// An mp4 row plays the file named after the row, while an m3u8 row plays the local
			// .m3u8 inside its folder.
			assertEquals(MyApplication.Download_Path + (i == 0 ? "a.mp4" : "m3/.m3u8"), shadowOf(video).getVideoPath());
		}
	}
}
