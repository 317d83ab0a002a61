/*
 * Plain holder for one thread_info row. Episode, url and start are fixed at construction; only end
 * and finish can change.
 */
package zcom.ctcms.bean;

/**
 * One download range of an episode (vid, zu, ji): its url, start and end, and the bytes it has done.
 */
public class ThreadInfo {

	private int vid;
	private int zu;
	private int ji;
	private String url;
	/**
	 * Identifies the range within its episode: ThreadDAOImpl.updateThread finds the row by it.
	 */
	private long start;
	private long end;
	private long finish;

	public ThreadInfo(int vid, int zu, int ji, String url, long start, long end, long finish) {
		this.vid = vid;
		this.zu = zu;
		this.ji = ji;
		this.url = url;
		this.start = start;
		this.end = end;
		this.finish = finish;
	}

	public int getVid() {
		return vid;
	}

	public int getZu() {
		return zu;
	}

	public int getJi() {
		return ji;
	}

	public String getUrl() {
		return url;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	/**
	 * Changes only this object; updateThread saves finish alone, so a new end reaches the table
	 * only through a fresh insert.
	 */
	public void setEnd(long end) {
		this.end = end;
	}

	public long getFinish() {
		return finish;
	}

	public void setFinish(long finish) {
		this.finish = finish;
	}
}
