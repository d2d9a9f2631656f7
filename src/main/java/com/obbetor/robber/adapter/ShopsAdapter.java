/*
 * Lists shops with name, full address, distance and a call button; tapping the button starts a
 * phone call to that shop's number through the hosting activity. Rows come from item_shop_list
 * with their views cached in a ViewHolder tag, and setData swaps the backing list read by later
 * getCount and getView calls.
 */
package com.obbetor.robber.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetor.robber.R;
import com.obbetor.robber.bean.MerchantInfo;

import java.util.List;

public class ShopsAdapter extends BaseAdapter{
	private ViewHolder viewHolder;
	private LayoutInflater inflater;
	private List<MerchantInfo> list_content;
	/**
	 * Overwritten on every bind, so it holds the number of whichever row was bound last.
	 */
	private String telephone;
	private Activity activity;
	
	public ShopsAdapter(){
		
	}
	
	public ShopsAdapter(Activity ac,List<MerchantInfo> list){
		this.activity = ac;
		this.inflater = LayoutInflater.from(ac);
		this.list_content = list;
	}
	
	/**
	 * Only replaces the reference; the list view redraws once notifyDataSetChanged is called.
	 */
	public void setData(List<MerchantInfo> list){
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
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null==convertView){
			convertView = inflater.inflate(R.layout.item_shop_list, parent,false);
			viewHolder = new ViewHolder();
			
			viewHolder.txt_shop_name = (TextView)convertView.findViewById(R.id.txt_shop_name);
			viewHolder.txt_shop_address = (TextView)convertView.findViewById(R.id.txt_shop_address);
			viewHolder.txt_distance = (TextView)convertView.findViewById(R.id.txt_distance);
			viewHolder.img_call = (ImageView)convertView.findViewById(R.id.img_call);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		
		viewHolder.txt_shop_name.setText(list_content.get(position).name);
		viewHolder.txt_shop_address.setText(list_content.get(position).allAddress);
		// Shown as given; MerchantInfo starts this as a placeholder string until it is set.
		viewHolder.txt_distance.setText(list_content.get(position).distance);
		
		telephone = list_content.get(position).telephone;
		// each row dials its own shop's number
		final String phoneNumber = telephone;
		// A new listener is set on every bind, replacing the one left on a recycled row.
		viewHolder.img_call.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials at once and needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));  
		        activity.startActivity(intent);  
			}
			
		});
		
		return convertView;
	}

	private class ViewHolder{
		TextView txt_shop_name;
		TextView txt_shop_address;
		TextView txt_distance;
		ImageView img_call;
	}
}
