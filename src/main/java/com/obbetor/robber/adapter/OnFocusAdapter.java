/*
 * Shows OnFocusDetail entries as item_on_focus rows with a text and a background image downloaded
 * through the shared Universal Image Loader. The image address is built from a fixed prefix plus
 * each entry's picUrl. Row views are cached in a ViewHolder held in the tag.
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
import com.obbetor.robber.bean.OnFocusDetail;
import com.obbetor.robber.net.Port;
import com.obbetor.robber.util.PicUtillity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 关注Adapter
 */
public class OnFocusAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	private List<OnFocusDetail> list_content;
	private ImageLoader imageLoader;
	/**
	 * The prefix for every image URL: Port.BaseUrl followed by "download/goodsImage/".
	 */
	private final String picAddress = Port.BaseUrl+"download/goodsImage/";

	public OnFocusAdapter() {
	}

	public OnFocusAdapter(Activity ac, List<OnFocusDetail> list) {
		inflater = LayoutInflater.from(ac);
		list_content = list;
		imageLoader = ImageLoader.getInstance();
		// Sets up the ImageLoader singleton from PicUtillity's config; getView needs it ready
		// before calling displayImage.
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_on_focus, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txt_content = (TextView) convertView.findViewById(R.id.txt_on_focus_content);
			viewHolder.img_background = (ImageView) convertView.findViewById(R.id.img_background);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txt_content.setText(list_content.get(position).content);
		// An entry whose picUrl is "a.jpg" resolves to the prefix followed by "a.jpg"; the full
		// address is also printed to standard output.
		String url = picAddress + list_content.get(position).picUrl;
		System.out.println(url);
		imageLoader.displayImage(url, viewHolder.img_background);

		return convertView;
	}

	private class ViewHolder {
		TextView txt_content;
		ImageView img_background;
	}
}
