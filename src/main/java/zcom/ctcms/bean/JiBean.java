/*
 * Filled by VodJsonToBean from one element of a group's ji array.
 */
package zcom.ctcms.bean;

/** An episode: purl is its link API's address, ext its type (mp4, m3u8 or link). */
public class JiBean {
	public String name;
	public String purl;
	public String ext;
}
