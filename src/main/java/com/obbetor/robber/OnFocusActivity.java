/*
 * Lists the goods the user follows and opens the detail screen for a tapped item. onCreate starts
 * getFocusMerchants, which fetches the list for app.user.userId on a worker thread. It turns the
 * reply into OnFocusDetail entries in focusList through getFocusFromJson and then posts message 1.
 * The handler builds the adapter and click listener on the main thread, so the list view has no
 * adapter until a load gets that far.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbetor.robber.adapter.OnFocusAdapter;
import com.obbetor.robber.bean.OnFocusDetail;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注界面
 * @文件名称 OnFocusActivity.java
 */
public class OnFocusActivity extends Activity implements AdapterView.OnItemClickListener{
	
	private ListView lv_on_focus;
	private List<OnFocusDetail> focusList=new  ArrayList<OnFocusDetail>();
	private OnFocusAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_focus);
		
		lv_on_focus=(ListView)findViewById(R.id.lv_on_focus);
		
		getFocusMerchants();
	}
	
	private void initListView(){

		adapter=new OnFocusAdapter(this, focusList);
		lv_on_focus.setAdapter(adapter);
		lv_on_focus.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		Intent intent = new Intent(OnFocusActivity.this,
				RobDetailActivity.class);
		Bundle bundle = new Bundle();
		// The detail screen reads the id under the key "goodsIds".
		bundle.putInt("goodsIds", focusList.get(position).goodsId);
		intent.putExtras(bundle);
		// Closes the MyActivity instance held in its static field as well as this screen, so only
		// the detail screen stays open out of the three.
		MyActivity.instance.finish();
		startActivity(intent);
		finish();
	}
	
	private void getFocusMerchants(){
		MyApplication app=(MyApplication) getApplication();
		final String urlPath=Port.BaseUrl+"MyStore/interface/list?userId="+app.user.userId;
		System.out.println(urlPath);
		final HttpClient httpClient=new DefaultHttpClient();
		new Thread(){
			public void run() {
				HttpGet httpGet=new HttpGet(urlPath);
				HttpResponse httpResponse;
				try {
					httpResponse = httpClient.execute(httpGet);
					
					HttpEntity httpEntity=httpResponse.getEntity();
					if(httpEntity!=null){
						
						String str=EntityUtils.toString(httpEntity);
						System.out.println(str);
						// An empty body or the text "null" skips parsing and posts nothing, so no
						// adapter is ever set.
						if(!str.equals("")&&!str.equals("null")&&str!=null){
							JSONArray array=new JSONArray(str);
							getFocusFromJson(array);
							Message m=handler.obtainMessage();
							m.what=1;
							handler.sendMessage(m);
						}
						
					}
				} catch (Exception e) {
					// 拉取数据出问题
				}
				
			};
		}.start();
	}
	
	/**
	 * Each element of array is itself an array of image objects for one item. The first object
	 * with type 0 supplies content, picUrl and goodsId, and the objects after it are skipped. An
	 * item without a type 0 object is still added, with the fields OnFocusDetail starts with. A
	 * JSONException stops the loop but keeps the entries added so far, and the caller still posts
	 * message 1.
	 */
	private void getFocusFromJson(JSONArray array){
		JSONObject json;
		try {
			for(int i=0;i<array.length();i++){
				JSONArray goodsImgs=array.getJSONArray(i);
				OnFocusDetail onFocusDetail=new OnFocusDetail();
				for (int j = 0; j <goodsImgs.length(); j++) {
					json=goodsImgs.getJSONObject(j);
					int type=json.getInt("type");
					if(type==0){
						onFocusDetail.content=json.getString("imgContext");
						onFocusDetail.picUrl=json.getString("imgUri");
						onFocusDetail.goodsId=json.getInt("goodsId");
						break ;
					}
					
				}
				focusList.add(onFocusDetail);
			}
		} catch (JSONException e) {
			
		}
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				initListView();
			}
		}
	};
}
