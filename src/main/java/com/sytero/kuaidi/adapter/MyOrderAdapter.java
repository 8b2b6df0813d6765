/*
 * Binds a list of maps to text views through SimpleAdapter, pairing keys with views by their
 * position in the two arrays, and keeps its own reference to that same list.
 */
package com.sytero.kuaidi.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.sytero.kuaidi.view.R;

import java.util.HashMap;
import java.util.List;

/** The order history rows: date, company, courier phone and name. */
public class MyOrderAdapter extends SimpleAdapter {
	private final List<HashMap<String, Object>> list;

	public MyOrderAdapter(Context context, List<HashMap<String, Object>> list) {
		this(context, list, R.layout.myorder_list_item, new String[] { "myDate", "myCom", "myCode", "myMoney" },
				new int[] { R.id.textDate, R.id.textCom, R.id.textCode, R.id.textMoney });
	}

	/**
	 * Lets subclasses supply their own row layout and key-to-view pairs.
	 */
	MyOrderAdapter(Context context, List<HashMap<String, Object>> list, int layout, String[] keys, int[] views) {
		super(context, list, layout, keys, views);
		this.list = list;
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return list.get(position);
	}

	public void addItemAll(List<HashMap<String, Object>> items) {
		// Appends to the shared list without notifying the view; the new rows appear only after
		// notifyDataSetChanged runs.
		list.addAll(items);
	}
}
