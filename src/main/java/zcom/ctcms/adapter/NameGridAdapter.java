/*
 * Base of the group and episode grids. Subclasses supply only getName, and the base draws each
 * item as a centred TextView, coloured to mark the position chosen at construction.
 */
package zcom.ctcms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** A grid of names with the chosen one marked: the groups and the episodes of the episode picker. */
abstract class NameGridAdapter<T> extends BaseAdapter {

	private final List<T> mList;
	private final Context mContext;
	/**
	 * Fixed for the adapter's life, so marking another cell takes a new adapter. A position
	 * outside the list, such as -1, marks no cell.
	 */
	private final int mChosen;

	NameGridAdapter(List<T> list, Context context, int chosen) {
		mList = list;
		mContext = context;
		mChosen = chosen;
	}

	abstract String getName(T item);

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, not anything taken from the items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView == null ? new TextView(mContext) : (TextView) convertView;
		view.setGravity(Gravity.CENTER);
		view.setPadding(8, 24, 8, 24);
		view.setText(getName(mList.get(position)));
		// The colour is set on every call, so a recycled view that held the chosen cell does not
		// keep the mark.
		view.setTextColor(Color.parseColor(position == mChosen ? "#ff6600" : "#333333"));
		return view;
	}
}
