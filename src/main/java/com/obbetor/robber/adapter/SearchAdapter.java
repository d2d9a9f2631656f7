/*
 * Lists search results; each row shows the merchant and goods names joined by "提供", an image
 * fetched from the server, and a gray label for finished items. Rows come from item_search_goods
 * and cache their three views in a ViewHolder tag. The constructor gets the shared ImageLoader
 * instance and initialises it with the configuration from PicUtillity before any row is bound.
 */
package com.obbetor.robber.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetor.robber.R;
import com.obbetor.robber.bean.SearchGoodInfo;
import com.obbetor.robber.net.Port;
import com.obbetor.robber.util.PicUtillity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchAdapter extends BaseAdapter{
	private ViewHolder viewHolder;
	private LayoutInflater inflater;
	private List<SearchGoodInfo> list_content;
	private ImageLoader imageLoader;
	/**
	 * Each item's url is appended to this prefix, e.g. url "a.jpg" becomes Port.BaseUrl +
	 * "download/goodsImage/a.jpg".
	 */
	private final String picAddress = Port.BaseUrl + "download/goodsImage/";

	/**
	 * Leaves the inflater, list and image loader null, so getCount and getView would throw if
	 * used.
	 */
	public SearchAdapter(){
		
	}
	
	public SearchAdapter(Activity ac,List<SearchGoodInfo> list){
		this.inflater = LayoutInflater.from(ac);
		this.list_content = list;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(PicUtillity.getConfig(ac));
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
			convertView = inflater.inflate(R.layout.item_search_goods, parent,false);
			viewHolder = new ViewHolder();
			
			viewHolder.txt_goods_content = (TextView)convertView.findViewById(R.id.txt_goods_content);
			viewHolder.txt_gray = (TextView)convertView.findViewById(R.id.txt_gray);
			viewHolder.img_background = (ImageView)convertView.findViewById(R.id.img_background);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.txt_goods_content.setText(list_content.get(position).merchantName+"提供"+list_content.get(position).goodsName);
		// Both branches are needed because a recycled row keeps the visibility set for its
		// previous item.
		if(list_content.get(position).isOver){
			viewHolder.txt_gray.setVisibility(View.VISIBLE);
		} else {
			viewHolder.txt_gray.setVisibility(View.GONE);
		}
		String url = picAddress + list_content.get(position).url;
		System.out.println(url);
		// Uses the loader initialised in the constructor to put the picture into this row's image
		// view.
		imageLoader.displayImage(url, viewHolder.img_background);
		
		return convertView;
	}

	private class ViewHolder{
		TextView txt_goods_content;
		TextView txt_gray;
		ImageView img_background;
	}
}
