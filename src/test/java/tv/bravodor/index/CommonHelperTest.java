/*
 * Checks the playlist helpers against two fixed texts and the show parser against a small JSON,
 * comparing exact strings and numbers.
 */
package tv.bravodor.index;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

import zcom.ctcms.bean.VodBean;
import zcom.ctcms.bean.VodJsonToBean;

public class CommonHelperTest {

	/**
	 * Uses \r\n line ends to check that lines() strips the carriage returns.
	 */
	private static final String MASTER = "#EXTM3U\r\n#EXT-X-STREAM-INF:BANDWIDTH=800000\r\nhd/index.m3u8\r\n";
	/**
	 * Has a key tag with an IV, byte ranges with and without an offset, and one relative and one
	 * absolute segment.
	 */
	private static final String MEDIA = "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"../keys/k1\",IV=0x01\n"
			+ "#EXTINF:10,\n#EXT-X-BYTERANGE:1000@0\nseg-a.ts\n#EXTINF:10,\n#EXT-X-BYTERANGE:500\nhttp://cdn.test/seg-b.ts\n#EXT-X-ENDLIST\n";

	private static InputStream in(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	@Test
	public void m3u8Rules() {
		assertEquals("http://h.test/v/1/", CommonHelper.getM3U8Host("http://h.test/v/1/index.m3u8"));
		assertEquals("hd/index.m3u8", CommonHelper.getM3U8RealLink(MASTER));
		// seg-a.ts is joined to the given host by concatenation, while the absolute segment keeps
		// its own host.
		assertEquals(Arrays.asList("http://h.test/v/seg-a.ts", "http://cdn.test/seg-b.ts"),
				CommonHelper.getM3U8Url(in(MEDIA), "http://h.test/v/"));
		assertEquals("../keys/k1", CommonHelper.getM3U8key(MEDIA));
		assertEquals("", CommonHelper.getM3U8key(MASTER));
		// Segments become 0.ts and 1.ts, the key URI becomes key.key, and every other line is
		// kept.
		assertEquals("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.key\",IV=0x01\n#EXTINF:10,\n#EXT-X-BYTERANGE:1000@0\n0.ts\n"
				+ "#EXTINF:10,\n#EXT-X-BYTERANGE:500\n1.ts\n#EXT-X-ENDLIST\n", CommonHelper.getM3U8RealFile(MEDIA));
		// 1000 from 1000@0 plus 500.
		assertEquals(1500, CommonHelper.getM3U8Size(in(MEDIA)));
		assertEquals(0, CommonHelper.getM3U8Size(in(MASTER)));
	}

	@Test
	public void readsShowJson() {
		VodBean vod = new VodJsonToBean().VodinfoToBean("{\"id\":4,\"name\":\"剧\",\"pic\":\"p\",\"pay\":1,\"zu\":["
				+ "{\"name\":\"A\",\"ji\":[]},{\"name\":\"B\",\"ji\":[{\"name\":\"第1集\",\"purl\":\"http://x/l\",\"ext\":\"m3u8\"}]}]}");
		assertEquals(4, vod.id);
		assertEquals(1, vod.pay);
		assertEquals("B", vod.zu.get(1).name);
		assertEquals("m3u8", vod.zu.get(1).ji.get(0).ext);
		// Empty text fails to parse, and the bean comes back with no groups instead of an
		// exception.
		assertEquals(0, new VodJsonToBean().VodinfoToBean("").zu.size());
	}
}
