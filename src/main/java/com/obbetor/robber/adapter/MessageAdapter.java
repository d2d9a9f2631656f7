/*
 * Shows MessageDetail entries, each as an item_message row with a title, content and time. Row
 * views are looked up once per inflated row and cached in a ViewHolder tag. Every call then
 * rewrites all three texts, so a recycled row never keeps an older message.
 */
package com.obbetor.robber.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetor.robber.R;
import com.obbetor.robber.bean.MessageDetail;

import java.util.List;

/**
 * 消息ListView的Adapter
 */
public class MessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	/**
	 * The caller's list, used without copying; it must be non-null once the adapter is attached,
	 * because every override reads it.
	 */
	private List<MessageDetail> list_content;

	public MessageAdapter() {
	}

	public MessageAdapter(Activity ac, List<MessageDetail> list) {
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
		// Ids equal positions, so they follow the list order and are not stable across insertions.
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and the findViewById lookups happen only when the list view offers no recycled
		// row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txt_message_name = (TextView) convertView.findViewById(R.id.txt_message_name);
			viewHolder.txt_message_content = (TextView) convertView.findViewById(R.id.txt_message_content);
			viewHolder.txt_message_time = (TextView) convertView.findViewById(R.id.txt_message_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txt_message_name.setText(list_content.get(position).title);
		viewHolder.txt_message_content.setText(list_content.get(position).content);
		viewHolder.txt_message_time.setText(list_content.get(position).time);
			
		return convertView;
	}

	private class ViewHolder {
		TextView txt_message_name, txt_message_content, txt_message_time;
	}

}
