/*
 * Feeds a list of picture rows, each showing a goods image loaded by Universal Image Loader and a
 * caption under it. Image names come from urls and captions from texts at the same index. The row
 * count follows urls, so texts must have at least as many entries. Rows are recycled through a
 * ViewHolder kept in each view's tag.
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
import com.obbetor.robber.net.Port;
import com.obbetor.robber.util.PicUtillity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图文详情：商品的图片和文字
 */
public class PicAdapter extends BaseAdapter {
	/**
	 * Working reference that each getView call replaces; it only holds the holder of the row being
	 * bound.
	 */
	private ViewHolder viewHolder;
	private LayoutInflater inflater;
	private List<String> urls;
	private List<String> texts;
	private ImageLoader imageLoader;

	public PicAdapter(Activity ac, List<String> urls, List<String> texts) {
		this.inflater = LayoutInflater.from(ac);
		this.urls = urls;
		this.texts = texts;
		imageLoader = ImageLoader.getInstance();
		// Sets up the shared loader with memory and disk caching from PicUtillity.
		imageLoader.init(PicUtillity.getConfig(ac));
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int postion) {
		return urls.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_pic, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.img_pic_item = (ImageView) convertView.findViewById(R.id.img_pic_item);
			viewHolder.txt_pic_content = (TextView) convertView.findViewById(R.id.txt_pic_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// texts.get throws if texts is shorter than urls at this position.
		viewHolder.txt_pic_content.setText(texts.get(position));
		// Each entry is a file name appended to Port.ImgUrl and download/goodsImage/, so "a.jpg"
		// becomes Port.ImgUrl + "download/goodsImage/a.jpg".
		imageLoader.displayImage(Port.ImgUrl + "download/goodsImage/" + urls.get(position),
				viewHolder.img_pic_item);
		return convertView;
	}

	private class ViewHolder {
		ImageView img_pic_item;
		TextView txt_pic_content;
	}
}
