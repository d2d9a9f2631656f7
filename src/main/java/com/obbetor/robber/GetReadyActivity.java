/*
 * Shows the current user's goods list from the getFootPointGoods endpoint and opens
 * RobDetailActivity for the tapped item. getData fetches on a worker thread, turns each positional
 * JSON row into a GoodsDetail, and passes the finished list to the handler. The handler appends it
 * on the main thread to `goodsList`, which the adapter shares.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbetor.robber.adapter.GetReadyAdapter;
import com.obbetor.robber.bean.GoodsDetail;
import com.obbetor.robber.net.Port;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class GetReadyActivity extends Activity implements OnItemClickListener {

	private ListView lv_get_ready;
	private ImageView img_back;
	private JSONArray json;
	private List<GoodsDetail> goodsList = new ArrayList<GoodsDetail>();
	private GetReadyAdapter adapter;
	private MyApplication app;
	private String urlPath;
	private HttpClient httpClient;
	/**
	 * Code 2 carries a list built on the worker. Because the adapter holds this same goodsList,
	 * appending and calling notifyDataSetChanged is enough to show it. Code 1, sent for an empty
	 * body, falls to default and changes nothing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 2:
				goodsList.addAll((List<GoodsDetail>) msg.obj);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_ready);
		initView();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		Intent intent = new Intent(GetReadyActivity.this, RobDetailActivity.class);
		Bundle bundle = new Bundle();
		// `position` indexes goodsList directly, which holds because the list has no header views.
		// The id is sent under the key "goodsIds" as a single int, and this screen then closes.
		bundle.putInt("goodsIds", goodsList.get(position).goodsId);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	private void initView() {
		app = (MyApplication) getApplication();
		lv_get_ready = (ListView) findViewById(R.id.lv_get_ready);
		lv_get_ready.setOnItemClickListener(this);
		// goodsList is created empty with the activity, so this fetch runs on the first initView.
		// Setting the adapter after starting the thread is fine because results only arrive
		// through the main-thread handler.
		if(goodsList.size() <= 0){
			getData();
		}
		adapter =  new GetReadyAdapter(this, goodsList);
		lv_get_ready.setAdapter(adapter);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData() {
		// Requires app.user to be loaded already, since its userId is placed in the query string.
		urlPath = Port.BaseUrl + "goods/interface/getFootPointGoods?userId=" + app.user.userId;
		httpClient = new DefaultHttpClient();
		new Thread() {

			public void run() {
				HttpGet httpget = new HttpGet(urlPath);
				try {
					HttpResponse httpResponse = httpClient.execute(httpget);
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						String result = EntityUtils.toString(httpEntity);
						// An empty body sends code 1. Any other body must be a JSON array of
						// arrays, or it throws into the catch and nothing is shown.
						if (!result.equals("")) {
							json = new JSONArray(result);
							System.out.println("----" + json);
							// The rows go into a separate list so that goodsList is only ever
							// changed on the main thread.
							List<GoodsDetail> loaded = new ArrayList<GoodsDetail>();
							for (int i = 0; i < json.length(); i++) {
								GoodsDetail good = new GoodsDetail();
								// Each row is positional: 0 is the int id, then name, title,
								// robbed time, price and merchant name. For example, the row
								// [7,"a","b","c","d","e"] gives goodsId 7, robbed "c" and price
								// "d".
								JSONArray data = json.getJSONArray(i);
								int goodsid = data.getInt(0);
								String goodsName = data.getString(1);
								String goodsTitle = data.getString(2);
								String robberedTime = data.getString(3);
								String goodsMessageOne = data.getString(4);
								String commercialName = data.getString(5);
								good.goodsId = goodsid;
								good.name = goodsName;
								good.goodsTitle = goodsTitle;
								good.robbed = robberedTime;
								good.price = goodsMessageOne;
								good.merchantName = commercialName;
								loaded.add(good);
							}
							Message msg = new Message();
							msg.obj = loaded;
							msg.what = 2;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
	}
}
