/*
 * Binds a list of ActionBean items to rows of item_action_list. One state value, fixed at
 * construction, decides how every row looks. getView reuses each row's ViewHolder through the view
 * tag and fills in the goods name and validity period. It then shows or hides the state label, the
 * "more" area and the end badge according to that state. The list is held by reference, so the
 * caller's later edits show up on the next redraw.
 */
package com.obbetor.robber.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetor.robber.R;
import com.obbetor.robber.bean.ActionBean;

import java.util.List;

public class ActionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	/**
	 * The caller's list, not copied; getCount, getItem and getView all read it, so it must be
	 * non-null before the adapter is attached to a list view.
	 */
	private List<ActionBean> list_content;
	/**
	 * Shared by every row; the values 0, 1 and 2 each select one appearance in getView.
	 */
	private int state;

	/**
	 * Leaves every field null, so getCount would throw until an instance built with the other
	 * constructor is used instead.
	 */
	public ActionAdapter() {

	}

	public ActionAdapter(Activity ac, List<ActionBean> list, int s) {
		inflater = LayoutInflater.from(ac);
		list_content = list;
		state = s;
		System.out.println("初始化" + state);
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
		// The id is just the position, so an item's id changes when items before it are added or
		// removed.
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is offered; its child views are looked
		// up once and kept in a holder stored as the row's tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_action_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txt_goods_name = (TextView) convertView
					.findViewById(R.id.txt_goods_name);
			viewHolder.txt_valid_period = (TextView) convertView
					.findViewById(R.id.txt_valid_period);
			viewHolder.txt_goods_state = (TextView) convertView
					.findViewById(R.id.txt_goods_state);
			viewHolder.img_goods_head = (ImageView) convertView
					.findViewById(R.id.img_goods_head);
			viewHolder.img_goods_end = (ImageView) convertView
					.findViewById(R.id.img_goods_end);
			viewHolder.linear_goods_more = (LinearLayout)convertView
					.findViewById(R.id.linear_goods_more);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		
		System.out.println("--測試--"+list_content.get(position).getGoodsName());
		System.out.println("--state--"+state);
		
		
		// State 0 keeps the state label and "more" area visible and hides the end badge. States 1
		// and 2 do the opposite and pick the badge image: used for 1, overdue for 2. State 2 also
		// swaps the head icon to goods_overdue.
		if(state == 0) {
			viewHolder.txt_goods_name.setText(list_content.get(position).getGoodsName());
			viewHolder.txt_valid_period.setText(list_content.get(position).getValidPeriod());
			viewHolder.txt_goods_state.setVisibility(View.VISIBLE);
			viewHolder.linear_goods_more.setVisibility(View.VISIBLE);
			viewHolder.img_goods_end.setVisibility(View.GONE);
			viewHolder.img_goods_head.setBackgroundResource(R.drawable.goods_ico);
		} else if(1 == state) {
			viewHolder.txt_goods_name.setText(list_content.get(position).getGoodsName());
			viewHolder.txt_valid_period.setText(list_content.get(position).getValidPeriod());
			viewHolder.txt_goods_state.setVisibility(View.GONE);
			viewHolder.linear_goods_more.setVisibility(View.GONE);
			viewHolder.img_goods_end.setVisibility(View.VISIBLE);
			viewHolder.img_goods_end.setBackgroundResource(R.drawable.used);
			viewHolder.img_goods_head.setBackgroundResource(R.drawable.goods_ico);
			
		} else if(2 == state) {
			viewHolder.txt_goods_name.setText(list_content.get(position).getGoodsName());
			viewHolder.txt_valid_period.setText(list_content.get(position).getValidPeriod());
			viewHolder.txt_goods_state.setVisibility(View.GONE);
			viewHolder.linear_goods_more.setVisibility(View.GONE);
			viewHolder.img_goods_end.setVisibility(View.VISIBLE);
			viewHolder.img_goods_end.setBackgroundResource(R.drawable.overdue);
			viewHolder.img_goods_head.setBackgroundResource(R.drawable.goods_overdue);
		} 
		

		return convertView;
	}

	private class ViewHolder {
		TextView txt_goods_name;
		TextView txt_valid_period;
		TextView txt_goods_state;
		ImageView img_goods_head, img_goods_end;
		LinearLayout linear_goods_more;
	}
}
