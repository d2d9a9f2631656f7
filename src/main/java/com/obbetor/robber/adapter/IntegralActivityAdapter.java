/*
 * Lists IntegralDetail entries in item_integral_list rows with a name, a date and a signed value.
 * getView recycles rows through a ViewHolder held in the tag, then picks the sign from the entry's
 * type.
 */
package com.obbetor.robber.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetor.robber.R;
import com.obbetor.robber.bean.IntegralDetail;

import java.util.List;

public class IntegralActivityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	/**
	 * Read by every override here, so it must be set through the two-argument constructor before
	 * the adapter is attached.
	 */
	private List<IntegralDetail> list_content;

	public IntegralActivityAdapter() {
	}

	public IntegralActivityAdapter(Activity ac, List<IntegralDetail> list) {
		inflater = LayoutInflater.from(ac);
		list_content = list;
	}

	@Override
	public int getCount() {
		return list_content.size();
	}

	@Override
	public Object getItem(int postion) {
		return list_content.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// The position doubles as the id, so ids are not stable when entries are inserted or
		// removed.
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only for a freshly inflated row; a recycled row hands back its
		// holder through getTag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_integral_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txt_integral_name = (TextView) convertView
					.findViewById(R.id.txt_integral_name);
			viewHolder.txt_integral_date = (TextView) convertView
					.findViewById(R.id.txt_integral_date);
			viewHolder.txt_integral_value = (TextView) convertView
					.findViewById(R.id.txt_integral_value);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txt_integral_name.setText(list_content.get(position)
				.getIntegralName());
		viewHolder.txt_integral_date.setText(list_content.get(position)
				.getIntegralDate());

		// Type 0 prefixes a minus and any other type a plus: a value of 20 shows as "-20" for type
		// 0 and as "+20" for type 1 or 2.
		if (list_content.get(position).getType() == 0)
			viewHolder.txt_integral_value.setText("-"
					+ list_content.get(position).getIntegralValue());
		else
			viewHolder.txt_integral_value.setText("+"
					+ list_content.get(position).getIntegralValue());

		return convertView;
	}

	private class ViewHolder {
		TextView txt_integral_name, txt_integral_date, txt_integral_value;
	}

}
