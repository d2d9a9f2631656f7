/*
 * Shows an array of city names, one item_city row per entry, and paints a row gray when
 * OtherUtillity.isInArray accepts its position.
 */
package com.obbetor.robber.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetor.robber.R;
import com.obbetor.robber.util.OtherUtillity;

public class CityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] names;
	private TextView tv;

	public CityAdapter() {

	}

	public CityAdapter(Activity ac, String[] a) {
		inflater = LayoutInflater.from(ac);
		names = a;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so a gray background set for
		// one position never carries over to another.
		View v = inflater.inflate(R.layout.item_city, parent, false);
		tv = (TextView) v.findViewById(R.id.txt_cityname);
		tv.setText(names[position]);
		if (OtherUtillity.isInArray(position)) {
			tv.setBackgroundResource(R.color.gray);
		}
		return v;
	}

}
