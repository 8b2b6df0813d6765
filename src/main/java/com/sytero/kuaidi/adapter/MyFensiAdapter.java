package com.sytero.kuaidi.adapter;

import android.content.Context;

import com.sytero.kuaidi.view.R;

import java.util.HashMap;
import java.util.List;

/** The recommended users' or couriers' rows: phone and date. */
public class MyFensiAdapter extends MyOrderAdapter {

	public MyFensiAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list, R.layout.myfensi_list_item, new String[] { "phone", "tuijiandate" },
				new int[] { R.id.textCode, R.id.textDate });
	}
}
