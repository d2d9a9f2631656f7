/*
 * Fills item_invite rows with each JoinusBean's message title and content. A ViewHolder saved as
 * the row's tag lets recycled rows skip the findViewById lookups. Both texts are rewritten on
 * every call, so reused rows show the current item.
 */
package com.obbetor.robber.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetor.robber.R;
import com.obbetor.robber.bean.JoinusBean;

import java.util.List;

public class JoinUsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	/**
	 * The caller's list, kept by reference; the no-arg constructor leaves it null, so getCount
	 * would fail on such an instance.
	 */
	private List<JoinusBean> list_content;

	public JoinUsAdapter() {
	}

	public JoinUsAdapter(Activity ac, List<JoinusBean> list) {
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
		// The position is returned as the id, so ids are not stable across list changes.
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent with attach set to false, so the list view adds the row
			// itself while the layout parameters still come from the parent.
			convertView = inflater.inflate(R.layout.item_invite, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.invite_name = (TextView) convertView
					.findViewById(R.id.invite_name);
			viewHolder.invite_content = (TextView) convertView
					.findViewById(R.id.invite_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.invite_name.setText(list_content.get(position).getMessageTitle());
		viewHolder.invite_content.setText(list_content.get(position).getMessageContext());

		return convertView;
	}

	private class ViewHolder {
		TextView invite_name, invite_content;
	}
}
