/*
 * Names each episode cell by JiBean.name in the shared name grid.
 */
package zcom.ctcms.adapter;

import android.content.Context;
import android.widget.GridView;

import java.util.List;

import zcom.ctcms.bean.JiBean;

/** The episodes of a group, the chosen one marked; the picker passes 0 for the last int, unused here. */
public class JiAdapter extends NameGridAdapter<JiBean> {

	/**
	 * grid and the last int are ignored; only the chosen position reaches the base class.
	 */
	public JiAdapter(List<JiBean> list, Context context, GridView grid, int chosen, int unused) {
		super(list, context, chosen);
	}

	@Override
	String getName(JiBean item) {
		return item.name;
	}
}
