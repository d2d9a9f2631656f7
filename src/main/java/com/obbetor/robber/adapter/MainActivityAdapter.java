/*
 * Fills item_main_list rows with each GoodsItem's merchant, quantity and name, colors the row and
 * its rob badge, and loads a type image through the shared Universal Image Loader. The badge and
 * background depend on timeState, fixed at construction, and on whether the item has already been
 * robbed. Only state 0 with an unrobbed item gets the alternating yellow and pink colors. The
 * image URL is looked up by the item's goodsTypeId in a SparseArray the caller supplies.
 */
package com.obbetor.robber.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetor.robber.R;
import com.obbetor.robber.bean.GoodsItem;
import com.obbetor.robber.util.PicUtillity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * listView adapter
 */
public class MainActivityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GoodsItem> list_content;
	/**
	 * Maps a goods type id to an image URL; it is held by reference, so entries the caller adds
	 * later are used by later getView calls.
	 */
	private SparseArray<String> urlArray;
	private ImageLoader imageLoader;
	private int timeState;

	public MainActivityAdapter(Activity ac, List<GoodsItem> list, SparseArray<String> array, int state) {
		inflater = LayoutInflater.from(ac);
		list_content = list;
		urlArray = array;
		imageLoader = ImageLoader.getInstance();
		// Configures the process-wide ImageLoader singleton with PicUtillity's settings before any
		// displayImage call in getView.
		imageLoader.init(PicUtillity.getConfig(ac));
		timeState = state;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_main_list, parent, false);
			viewHolder.txt_goods_merchant = (TextView) convertView.findViewById(R.id.txt_goods_merchant);
			viewHolder.txt_goods_number = (TextView) convertView.findViewById(R.id.txt_goods_number);
			viewHolder.txt_goods_name = (TextView) convertView.findViewById(R.id.txt_goods_name);
			viewHolder.img_goods_type = (ImageView) convertView.findViewById(R.id.img_goods_type);
			viewHolder.img_rob_chinese = (ImageView) convertView.findViewById(R.id.img_rob_chinese);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (position%2 == 1) {
			convertView.setBackgroundResource(R.color.yellow);
		} else {
			convertView.setBackgroundResource(R.color.pink);
		}

		viewHolder.txt_goods_merchant.setText(list_content.get(position).merchantName);
		// The quantity is converted to a String first, so TextView shows it as text rather than
		// reading it as a resource id.
		viewHolder.txt_goods_number.setText(String.valueOf(list_content.get(position).quantity));
		viewHolder.txt_goods_name.setText(list_content.get(position).goodsName);
		// With timeState 0, an unrobbed item at position 3 gets yellow and yellow_rob, and one at
		// position 4 gets pink and red_rob. A robbed item, or any timeState other than 0, gets
		// gray and gray_rob.
		if (0 == timeState) {
			if (list_content.get(position).hasRobbered) {
				convertView.setBackgroundResource(R.color.gray);
				viewHolder.img_rob_chinese.setBackgroundResource(R.drawable.gray_rob);
			}else{
				if (position%2 == 1) {
					convertView.setBackgroundResource(R.color.yellow);
					viewHolder.img_rob_chinese.setBackgroundResource(R.drawable.yellow_rob);
				} else {
					convertView.setBackgroundResource(R.color.pink);
					viewHolder.img_rob_chinese.setBackgroundResource(R.drawable.red_rob);
				}
			}
		} else {
			convertView.setBackgroundResource(R.color.gray);
			viewHolder.img_rob_chinese.setBackgroundResource(R.drawable.gray_rob);
		}
		
		// Gives null when no URL is registered for the item's type id.
		String url = urlArray.get(list_content.get(position).goodsTypeId, null);
		imageLoader.displayImage(url, viewHolder.img_goods_type);

		return convertView;
	}

	private class ViewHolder {
		TextView txt_goods_merchant, txt_goods_number, txt_goods_name;
		ImageView img_goods_type, img_rob_chinese;
		
	}
}
