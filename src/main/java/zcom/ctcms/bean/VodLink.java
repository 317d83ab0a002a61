/*
 * Public fields only, with no parsing or checks of its own.
 */
package zcom.ctcms.bean;

/** The link API's reply: msg "ok" with the file's url (purl for an m3u8), or the reason it failed. */
public class VodLink {
	public String ext;
	public String msg;
	public String url;
	public String[] purl;
}
