/*
 * Built by VodJsonToBean; zu starts as an empty list, so a failed parse still gives no groups
 * rather than null.
 */
package zcom.ctcms.bean;

import java.util.ArrayList;
import java.util.List;

/** A show: pay below 1 means the user has no download right. */
public class VodBean {
	public int id;
	public String name;
	public String pic;
	public int pay;
	public List<ZuBean> zu = new ArrayList<ZuBean>();
}
