/*
 * Adapts a list of city names for a ListView. Each name gets one item_city row showing it in
 * txt_cityname, and the position serves as the row id.
 */
package com.obbetor.robber.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetor.robber.R;

import java.util.List;

/**
 * 城市搜索结果
 */
public class CityResultAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> names;

	public CityResultAdapter(Activity ac, List<String> list) {
		inflater = LayoutInflater.from(ac);
		// The caller's list is kept by reference, not copied, so the count and rows always follow
		// its current contents.
		names = list;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View v = inflater.inflate(R.layout.item_city, parent, false);
		TextView tv = (TextView) v.findViewById(R.id.txt_cityname);
		tv.setText(names.get(position));
		return v;
	}
}
