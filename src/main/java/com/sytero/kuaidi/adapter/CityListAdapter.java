/*
 * Adapts a list of maps to a ListView with two kinds of row, letter headings and company rows,
 * each inflated from its own layout and filled from the map's "value" entry.
 */
package com.sytero.kuaidi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytero.kuaidi.view.R;

import java.util.HashMap;
import java.util.List;

/** Courier companies under their initial letters: "state" "1" is a letter row, "2" a company. */
public class CityListAdapter extends BaseAdapter {
	private final Context context;
	private final List<HashMap<String, Object>> list;

	public CityListAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any state other than "1", including a missing one, gives type 1, a company row. For
		// example, {state: "1", value: "A"} becomes a heading row.
		return "1".equals(list.get(position).get("state")) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled convertView already has the right layout, because the framework only
			// passes back views of the type that getItemViewType reported for this position.
			int layout = getItemViewType(position) == 0 ? R.layout.citylist_tag : R.layout.citylist_item;
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textTitle)).setText(String.valueOf(list.get(position).get("value")));
		return convertView;
	}
}
