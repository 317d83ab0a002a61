/*
 * Runs bannerAsyncTask against a TestServer and checks that a good banner reply is parsed into
 * MyApplication's banner list. It also checks that replies it cannot use, a non-JSON body or an
 * entry lacking pic2, leave that list untouched. load() polls the task until FINISHED, since
 * execute does its work off the test thread.
 */
package zcom.ctcms.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static tv.bravodor.index.TestServer.waitFor;

import android.os.AsyncTask;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.bravodor.index.MyApplication;
import tv.bravodor.index.TestServer;

import zcom.ctcms.bean.BannerBean;

@RunWith(RobolectricTestRunner.class)
public class bannerAsyncTaskTest {

	private static void load(String url) {
		bannerAsyncTask task = new bannerAsyncTask();
		task.execute(url);
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void keepsParsedListAndIgnoresBadReplies() throws Exception {
		TestServer server = new TestServer()
				.put("/banner", "{\"data\":[{\"id\":3,\"name\":\"甲\",\"pic\":\"a.png\",\"pic2\":\"a2.png\"},"
						+ "{\"id\":5,\"name\":\"乙\",\"pic\":\"b.png\",\"pic2\":\"b2.png\"}]}")
				.put("/bad", "<html>").put("/nopic2", "{\"data\":[{\"id\":1,\"name\":\"丙\",\"pic\":\"c.png\"}]}");
		load(server.url("/banner"));
		List<BannerBean> banner = MyApplication.getBanner();
		assertEquals(2, banner.size());
		assertEquals(3, banner.get(0).id);
		assertEquals("乙", banner.get(1).name);
		assertEquals("b2.png", banner.get(1).pic2);

		load(server.url("/bad"));
		load(server.url("/nopic2"));
		// assertSame, not equals: the very same list object must survive, proving neither bad
		// reply replaced it.
		assertSame(banner, MyApplication.getBanner());
		server.stop();
	}
}
