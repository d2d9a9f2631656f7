/*
 * Shows a list of pictures with captions under a header holding a shop name and introduction. The
 * picture URLs and captions come from the shared MyApplication fields picUrls and picContent
 * rather than the intent, so the caller must fill them before starting this screen; the name and
 * introduction come from the intent extras "name" and "introduce".
 */
package com.obbetor.robber;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetor.robber.adapter.PicAdapter;

import java.util.ArrayList;

/** 
 * @description  图文详情 
 *
 */

public class PicDetailActivity extends Activity {
	private ListView lv_goods_pic;
	private TextView txt_shop_name;
	private TextView txt_shop_introduce;
	private PicAdapter picAdapter;
	private ArrayList<String> picUrl;
	private ArrayList<String> content;
	private ImageView img_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_detail);
		MyApplication myApplication = (MyApplication) getApplication();
		picUrl = myApplication.picUrls;
		content = myApplication.picContent;
		initView();
	}

	private void initView() {
		picAdapter = new PicAdapter(this,picUrl,content);
		lv_goods_pic = (ListView) findViewById(R.id.lv_goods_pic);
		// The header is inflated without a parent and added before setAdapter, since older
		// ListView versions accept header views only before an adapter is set.
		LinearLayout hearderViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_head, null);
		lv_goods_pic.addHeaderView(hearderViewLayout);
		txt_shop_name = (TextView) hearderViewLayout.findViewById(R.id.txt_shop_name);
		// Assumes the intent carries extras; with none, getExtras returns null and this line
		// throws.
		txt_shop_name.setText(getIntent().getExtras().getString("name"));
		txt_shop_introduce = (TextView) hearderViewLayout.findViewById(R.id.txt_shop_introduce);
		txt_shop_introduce.setText(getIntent().getExtras().getString("introduce"));
		lv_goods_pic.setAdapter(picAdapter);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
}
