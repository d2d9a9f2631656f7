/*
 * Shows goods rows fetched for app.user.userId in a list with a back button. initView binds an
 * OverDueAdapter to goodsList right away. On a fresh instance, where the list is empty, it calls
 * getData, which reads the rows on a worker thread into a separate list and posts them as message
 * 2. The handler appends them to goodsList on the main thread and notifies the adapter, so the
 * adapter's list changes only there.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbetor.robber.adapter.OverDueAdapter;
import com.obbetor.robber.bean.OverDueBean;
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

public class OverDueActivity extends Activity{
	
	private List<OverDueBean> goodsList=new ArrayList<OverDueBean>();
	private JSONArray json;
	private HttpClient httpClient;
	private String urlPath;
	private ListView lv_over_due;
	private OverDueAdapter adapter;
	private ImageView img_back;
	private MyApplication app;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_miss);
		initView();	
	}
	
	private void initView(){
		lv_over_due=(ListView)findViewById(R.id.lv_over_due);
		// goodsList starts empty on each new instance, so this load runs once per creation.
		if (goodsList.size()<=0) {
			getData();
		}
		System.out.print("reach");
		// The adapter wraps goodsList, which message 2 fills on the main thread before it calls
		// notifyDataSetChanged.
		adapter=new OverDueAdapter(this, goodsList);
		lv_over_due.setAdapter(adapter);
		img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getData(){
		app=(MyApplication) getApplication();
		System.out.println("nihao"+app.user.userId);
		urlPath=Port.BaseUrl+"goods/interface/buyedNotRobber?userId="+app.user.userId;
		System.out.println(urlPath);
		httpClient=new DefaultHttpClient();
		
		new Thread(){
			@Override
			public void run() {
				HttpGet httpGet=new HttpGet(urlPath);
				try {
					HttpResponse httpResponse=httpClient.execute(httpGet);
					
					HttpEntity httpEntity=httpResponse.getEntity();
					if(httpEntity!=null){
						
						String str=EntityUtils.toString(httpEntity);
						// An empty body sends message 1, which the handler ignores, so the list
						// stays empty.
						if(str.equals("")){
							Message msg=handler.obtainMessage();
							msg.what=1;
							handler.sendMessage(msg);
						}else{
						
							json=new JSONArray(str);
							System.out.println("----"+String.valueOf(json));
							// Rows are gathered here rather than in goodsList, so the worker never
							// touches the list the adapter is showing.
							List<OverDueBean> loaded=new ArrayList<OverDueBean>();
							for(int i=0;i<json.length();i++){
								OverDueBean overDueBean=new OverDueBean();
								// Each row is a positional JSON array: index 0 is the commercial
								// name, 1 the price as text, 2 an int, 3 the goods name. A short
								// row or a non-int at index 2 throws, and the catch ends the load
								// with no message.
								JSONArray jsonarray=json.getJSONArray(i);
								String commercialName=jsonarray.getString(0);
								String goodsprice=jsonarray.getString(1);
								int RobberedTime=jsonarray.getInt(2);
								String goodsName=jsonarray.getString(3);
								
								overDueBean.setCommercialName(commercialName);
								overDueBean.setGoodsName(goodsName);
								overDueBean.setRobberedTime(RobberedTime);
								overDueBean.setGoodsprice(goodsprice);
								loaded.add(overDueBean);
							}
							Message msg=new Message();
							msg.obj=loaded;	
							msg.what=2;
							handler.sendMessage(msg);
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				break;
			case 2:
				if (msg.obj!=null) {
					// msg.obj holds the rows the worker read; the adapter keeps its list.
					goodsList.addAll((List<OverDueBean>)msg.obj);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
}
