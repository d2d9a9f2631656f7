/*
 * Shows a list of strings, one per row, using the item_rules_list layout; each row's single text
 * view is cached in a ViewHolder kept as the row's tag, so recycled rows skip the lookup.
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

public class RulesAdapter extends BaseAdapter{
	private ViewHolder viewHolder;
	private LayoutInflater inflater;
	private List<String> list_content;
	
	/**
	 * Leaves the inflater and list null, so getCount would throw if the adapter were attached in
	 * this state.
	 */
	public RulesAdapter(){
		
	}
	
	public RulesAdapter(Activity ac,List<String> list){
		this.inflater = LayoutInflater.from(ac);
		this.list_content = list;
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
		// The position doubles as the id.
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null==convertView){
			convertView = inflater.inflate(R.layout.item_rules_list, parent,false);
			viewHolder = new ViewHolder();
			viewHolder.txt_rule = (TextView)convertView.findViewById(R.id.txt_rule);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.txt_rule.setText(list_content.get(position));
		// Writes every bound position to standard output.
		System.out.println("Reach here" + position);
		return convertView;
	}

	private class ViewHolder{
		TextView txt_rule;
	}
}
