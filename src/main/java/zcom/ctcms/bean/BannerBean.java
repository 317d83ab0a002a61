/*
 * Plain data with public fields and no logic: an id, a name and two picture values.
 */
package zcom.ctcms.bean;

/** One banner of the home screen. */
public class BannerBean {
	public int id;
	public String name;
	public String pic;
	public String pic2;
}
