/*
 * Carries one download between the screens, the service and the database. It is Serializable so it
 * can travel in an Intent extra, and each field matches the file_info column of the same name,
 * which FileDAOImpl copies in both directions.
 */
package zcom.ctcms.bean;

import java.io.Serializable;

/**
 * One download: an episode (vid, zu, ji) with its file, its progress and, for an m3u8, the segment
 * being fetched (ts, tsurl, tslength, tsfinish).
 */
public class FileInfo implements Serializable {

	/**
	 * The file_info row id from insertFile; DownloadService keys its tasks by it, and
	 * FileListAdapter uses it as the item id.
	 */
	private int _id;
	private int vid;
	private int zu;
	private int ji;
	private String name;
	private String imgurl;
	private String srcurl;
	private String tsurl;
	/**
	 * Compared with "m3u8" to choose segment-by-segment fetching and the .m3u8 playlist path; any
	 * other value is handled as a single file.
	 */
	private String type;
	/**
	 * DownloadService fetches tsurl only while this is 0 or more; below that it fetches srcurl.
	 */
	private int ts;
	/**
	 * FileDAO.getFile selects rows by this flag.
	 */
	private int over;
	private int loading;
	/**
	 * Byte totals for the whole file; FileListAdapter shows finish*100/length as a percent.
	 */
	private long length;
	private long finish;
	/**
	 * Size of the current segment, set from the probe instead of length when a segment is fetched.
	 */
	private long tslength;
	private long tsfinish;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getZu() {
		return zu;
	}

	public void setZu(int zu) {
		this.zu = zu;
	}

	public int getJi() {
		return ji;
	}

	public void setJi(int ji) {
		this.ji = ji;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getSrcurl() {
		return srcurl;
	}

	public void setSrcurl(String srcurl) {
		this.srcurl = srcurl;
	}

	public String getTsurl() {
		return tsurl;
	}

	public void setTsurl(String tsurl) {
		this.tsurl = tsurl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTs() {
		return ts;
	}

	public void setTs(int ts) {
		this.ts = ts;
	}

	public int getOver() {
		return over;
	}

	public void setOver(int over) {
		this.over = over;
	}

	public int getLoading() {
		return loading;
	}

	public void setLoading(int loading) {
		this.loading = loading;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getFinish() {
		return finish;
	}

	public void setFinish(long finish) {
		this.finish = finish;
	}

	public long getTslength() {
		return tslength;
	}

	public void setTslength(long tslength) {
		this.tslength = tslength;
	}

	public long getTsfinish() {
		return tsfinish;
	}

	public void setTsfinish(long tsfinish) {
		this.tsfinish = tsfinish;
	}
}
