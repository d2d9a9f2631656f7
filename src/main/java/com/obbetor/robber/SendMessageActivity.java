/*
 * Shows the application-wide message list and tells the server which messages the user has
 * dismissed. On creation the screen builds a MessageAdapter on MyApplication.messageList and
 * starts a background request that marks the current user's messages as read. Tapping the clear
 * label sends every entry's number, joined with commas. Tapping a single row sends only that
 * entry's number. In both cases the request is started first, then the shared list is changed and
 * the adapter is told to redraw.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetor.robber.adapter.MessageAdapter;
import com.obbetor.robber.net.Port;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SendMessageActivity extends Activity implements AdapterView.OnItemClickListener{
	private ImageView img_back;
	private ListView lv_message;
	private MessageAdapter adapter;
	private MyApplication app;
	private TextView clearMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		initView();
	}
	
	private void initView(){
		app = (MyApplication)getApplication();
		clearMessage = (TextView)findViewById(R.id.clearMessage);
		clearMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is sent for an empty list. For entries numbered 5, 8 and 13 the loop
				// builds "5,8,13", because the comma is skipped after the last index.
				if(app.messageList.size()>0){
					StringBuilder all = new StringBuilder();
					for(int i=0;i<app.messageList.size();i++){
						all.append(app.messageList.get(i).number);
						if(i!=app.messageList.size()-1)all.append(",");
					}
					System.out.println(all.toString());
					clearMessage(all.toString());
					// The joined string has already been handed to clearMessage, so clearing the
					// list here does not change what is sent. The adapter was built on this list
					// and must be told that it changed.
					app.messageList.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
		lv_message = (ListView)findViewById(R.id.lv_message);
		lv_message.setOnItemClickListener(this);
		adapter = new MessageAdapter(this, app.messageList);
		lv_message.setAdapter(adapter);
		
		// Uses app.user.userId, so the user record must be filled in before this screen opens.
		updateHasRead();
		
		
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * The handler is created on the main thread, so a message with what 1 refreshes the list on
	 * that thread. Any other value is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The number is turned into text so that a single id travels in the same form field that a
		// bulk clear uses.
		String temp = String.valueOf(app.messageList.get(position).number);
		clearMessage(temp);
		app.messageList.remove(position);
		adapter.notifyDataSetChanged();
	}
	
	private void updateHasRead(){
		final String urlPath = Port.BaseUrl+"orders/interface/updateHasRead?userId="+app.user.userId;
		System.out.println(urlPath);
		// The request runs on its own thread because Android rejects network calls on the main
		// thread. The response is ignored and failures are only printed.
		new Thread(){
			public void run() {
				super.run();
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet(urlPath);
				try {
					httpClient.execute(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Posts s as the UTF-8 form field orderInfoIds on a new thread. Errors are only printed, so
	 * the caller's local removal stays in place even when the request fails.
	 */
	private void clearMessage(final String s) {
		final String urlPath = Port.BaseUrl+"orders/interface/updateClear";
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("orderInfoIds", s));
		new Thread(){
			public void run() {
				HttpPost request = new HttpPost(urlPath);
				try {
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					httpClient.execute(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
}
