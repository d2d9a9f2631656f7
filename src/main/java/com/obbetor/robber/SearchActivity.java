/*
 * Searches goods by keyword and lists the matches. The search icon trims the input, rejects empty
 * text, and calls getContent, which posts it as pointWord on a worker thread and expects a JSON
 * array back. A non-empty array is handed to the main-thread handler as code 1, which rebuilds
 * goodsList and sets a new adapter; an empty array sends code 2 and a "nothing found" toast.
 * Tapping an unexpired item opens RobDetailActivity with its goodsId and closes the search screen.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obbetor.robber.adapter.SearchAdapter;
import com.obbetor.robber.bean.SearchGoodInfo;
import com.obbetor.robber.net.Port;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @description  搜索页面 
 *
 */

public class SearchActivity extends Activity implements AdapterView.OnItemClickListener {
	
	private ImageView img_search_merchant;
	private EditText edit_merchant_name;
	private ListView lv_search_merchant;
	private SearchAdapter adapter;
	private List<SearchGoodInfo> goodsList = new ArrayList<SearchGoodInfo>();
	private ImageView img_back;
	
	/**
	 * Runs on the main thread, so goodsList is only changed and read by the adapter there, never
	 * on the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				getGoodsFromJSON((JSONArray) msg.obj);
				showListView();
			} else if (msg.what == 2) {
				Toast.makeText(SearchActivity.this, "未搜索到相关商品！", Toast.LENGTH_SHORT).show();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		initView();

	}

	private void initView() {
		edit_merchant_name = (EditText) findViewById(R.id.edit_merchant_name);

		img_search_merchant = (ImageView) findViewById(R.id.img_search_merchant);
		img_search_merchant.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String content = edit_merchant_name.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces counts as empty and gets
				// the toast.
				if(content != null && !content.isEmpty()){
					getContent(content);
				}else{
					Toast.makeText(SearchActivity.this, "搜索输入不能为空！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		lv_search_merchant = (ListView) findViewById(R.id.lv_serach_merchant);
		lv_search_merchant.setOnItemClickListener(SearchActivity.this);
	}
	private void showListView() {
		// A new adapter is made for every search instead of refreshing the old one.
		adapter = new SearchAdapter(this, goodsList);
		lv_search_merchant.setAdapter(adapter);
	}
	
	private void getContent(String content){
		final String urlPath = Port.BaseUrl+"goods/interface/getSearchPointWordForAndroid";
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pointWord", content));
		new Thread(){
			public void run() {
				HttpPost post = new HttpPost(urlPath);
				try {
					post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpResponse httpResponse = httpClient.execute(post);
					HttpEntity entity = httpResponse.getEntity();
					if(entity != null){
						String result = EntityUtils.toString(entity);
						System.out.println(result);
						// A body that is not a JSON array throws here and lands in the catch
						// below.
						JSONArray array = new JSONArray(result);
						if(array.length()!=0){
							System.out.println(array);
							Message m=handler.obtainMessage();
			    			m.what=1;
			    			m.obj=array;
			    			handler.sendMessage(m);
						}else{
							Message m=handler.obtainMessage();
			    			m.what=2;
			    			handler.sendMessage(m);
						}
					}
				} catch (Exception e) {
					// Network and parse failures are only printed; neither code 1 nor 2 is sent,
					// so the screen shows no change.
					e.printStackTrace();
				}
			};
		}.start();
	}
	private void getGoodsFromJSON(JSONArray array){
		// Cleared first so each search replaces the earlier results rather than appending to them.
		goodsList.clear();
		for(int i=0;i<array.length();i++){
			try {
				JSONObject obj = array.getJSONObject(i);
				SearchGoodInfo goodsInfo = new SearchGoodInfo();
				goodsInfo.goodsId = obj.getInt("goodsId");
				goodsInfo.goodsName = obj.getString("goodsName");
				goodsInfo.merchantName = obj.getString("commercialName");
				goodsInfo.url = obj.getString("imgUrl");
				// Only the value 1 marks an item as over; any other number leaves it open.
				if(obj.getInt("hasOverTime")==1){
					goodsInfo.isOver = true;
				}else {
					goodsInfo.isOver = false;
					}
				
				// The add comes after every field read, so an element missing any key throws
				// before this line and is left out of the list.
				goodsList.add(goodsInfo);
				System.out.println("length=="+goodsList.size());
			} catch (JSONException e) {
			
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// Positions map straight to goodsList because the list has no header views; taps on
		// expired items do nothing.
		if(!goodsList.get(position).isOver){
			Intent intent = new Intent(SearchActivity.this,RobDetailActivity.class);
			Bundle bundle = new Bundle();
			// The key is "goodsIds", which must match the key RobDetailActivity reads.
			bundle.putInt("goodsIds", goodsList.get(position).goodsId);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}
}
