/*
 * Binds GoodsDetail items to item_get_ready_list rows showing name, price, merchant and robbed
 * count. The first time a row is inflated, its four TextViews are found and kept in a ViewHolder
 * set as the row's tag. Later calls just read that tag back and overwrite the texts.
 */
package com.obbetor.robber.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetor.robber.R;
import com.obbetor.robber.bean.GoodsDetail;

import java.util.List;

public class GetReadyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	/**
	 * The caller's list, held by reference; the no-arg constructor leaves it null, so that
	 * instance cannot back a list view.
	 */
	private List<GoodsDetail> list_content;

	public GetReadyAdapter() {

	}

	public GetReadyAdapter(Activity ac, List<GoodsDetail> list) {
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
		// The position doubles as the id, so ids shift whenever the list changes.
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_get_ready_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txt_goods_name = (TextView) convertView
					.findViewById(R.id.txt_goods_name);
			viewHolder.txt_goods_price = (TextView) convertView
					.findViewById(R.id.txt_goods_price);
			viewHolder.txt_goods_merchant = (TextView) convertView
					.findViewById(R.id.txt_goods_merchant);
			viewHolder.txt_number_of_robbed = (TextView) convertView
					.findViewById(R.id.txt_number_of_robbed);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// All four texts are rewritten on every call, so a recycled row keeps no value from the
		// position it showed before.
		viewHolder.txt_goods_name.setText(list_content.get(position).name);
		viewHolder.txt_goods_price.setText(list_content.get(position).price);
		viewHolder.txt_goods_merchant.setText(list_content.get(position).merchantName);
		viewHolder.txt_number_of_robbed.setText(list_content.get(position).robbed);
		return convertView;
	}

	private class ViewHolder {
		TextView txt_goods_name, txt_goods_price, txt_goods_merchant,
				txt_number_of_robbed;
	}
}
