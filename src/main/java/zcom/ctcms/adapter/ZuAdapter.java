/*
 * Names each group cell by ZuBean.name in the shared name grid.
 */
package zcom.ctcms.adapter;

import android.content.Context;
import android.widget.GridView;

import java.util.List;

import zcom.ctcms.bean.ZuBean;

/** The groups of a show, the chosen one marked. */
public class ZuAdapter extends NameGridAdapter<ZuBean> {

	/**
	 * The grid argument is ignored; chosen is the group to mark.
	 */
	public ZuAdapter(List<ZuBean> list, Context context, GridView grid, int chosen) {
		super(list, context, chosen);
	}

	@Override
	String getName(ZuBean item) {
		return item.name;
	}
}
