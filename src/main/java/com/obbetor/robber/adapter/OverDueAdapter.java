/*
 * Binds a list of OverDueBean records to rows built from the item_over_due_list layout, one row
 * per record in list order. getView inflates a row only when no recycled view is offered, stores
 * its four text views in a ViewHolder set as the row's tag, and on reuse reads that holder back
 * instead of looking the views up again.
 */
package com.obbetor.robber.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetor.robber.R;
import com.obbetor.robber.bean.OverDueBean;

import java.util.List;

public class OverDueAdapter extends BaseAdapter{
	/**
	 * Reassigned in every getView call, so it only refers to the holder of the row currently being
	 * bound.
	 */
	private ViewHolder viewHolder;
	private LayoutInflater inflater;
	private List<OverDueBean> list_content;
	
	/**
	 * Leaves the inflater and list null; getCount and getView need both, so only the two-argument
	 * constructor gives a usable adapter.
	 */
	public OverDueAdapter(){
		
	}
	
	public OverDueAdapter(Activity ac,List<OverDueBean> list){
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
		// The id is the position itself, so an item's id changes when items before it are added or
		// removed.
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null==convertView){
			convertView = inflater.inflate(R.layout.item_over_due_list, parent,false);
			viewHolder = new ViewHolder();
			
			viewHolder.txt_goods_name = (TextView)convertView.findViewById(R.id.txt_goods_name);
			viewHolder.txt_goods_price = (TextView)convertView.findViewById(R.id.txt_goods_price);
			viewHolder.txt_goods_merchant = (TextView)convertView.findViewById(R.id.txt_goods_merchant);
			viewHolder.txt_number_of_robbed = (TextView)convertView.findViewById(R.id.txt_number_of_robbed);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		  viewHolder.txt_goods_name.setText(list_content.get(position).getGoodsName());
		  viewHolder.txt_goods_price.setText(list_content.get(position).getGoodsprice());
		  viewHolder.txt_goods_merchant.setText(list_content.get(position).getCommercialName());
		  // Concatenation turns the int count into text, e.g. 12 becomes "12已抢"; passing the bare
		  // int to setText would make it be read as a resource id.
		  viewHolder.txt_number_of_robbed.setText(list_content.get(position).getRobberedTime()+"已抢");
		
		return convertView;
	}

	private class ViewHolder{
		TextView txt_goods_name;
		TextView txt_goods_price;
		TextView txt_goods_merchant;
		TextView txt_number_of_robbed;
	}
}
