/*
 * Filled by VodJsonToBean; ji starts empty, so a group with no episodes keeps an empty list, not
 * null.
 */
package zcom.ctcms.bean;

import java.util.ArrayList;
import java.util.List;

/** A group of a show's episodes. */
public class ZuBean {
	public String name;
	public List<JiBean> ji = new ArrayList<JiBean>();
}
