/*
 * Lets the user change the nickname and hands the saved name back to the calling screen. A tap on
 * txt_OK checks the typed length and calls setNickname, which posts userId and nickName to the
 * server on a worker thread. The reply "0" or "1" becomes message 16 or 17 for handler. Message 17
 * stores the name in app.user and sets success, which both exit paths, the back image and the back
 * key, read to fill the "name" extra of result code 2.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 设置昵称界面
 * @文件名称 NickNameActivity.java
 * 
 */
public class NickNameActivity extends Activity implements View.OnClickListener{
	
	private EditText edit_nickname;
	private TextView txt_OK;
	private ImageView img_back;
	private String nickname;
	private boolean success=false;
	private MyApplication app;
	/**
	 * Created on the main thread, so the toasts and the app.user update run there. Message 16
	 * means the name is already in use; 17 means it was saved.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==16){
				Toast.makeText(NickNameActivity.this, "该昵称已使用！", Toast.LENGTH_LONG).show();
			}else if(msg.what==17){
				Toast.makeText(NickNameActivity.this, "修改昵称成功！", Toast.LENGTH_LONG).show();
				// Copies the nickname field, which holds the text from the last txt_OK tap that
				// passed the length check.
				app.user.nickName=nickname;
				success=true;
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick_name);
		edit_nickname=(EditText)findViewById(R.id.edit_nickname);
		txt_OK=(TextView)findViewById(R.id.txt_OK);
		txt_OK.setOnClickListener(this);
		app=(MyApplication) getApplication();
		img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(NickNameActivity.this,MyDetailActivity.class);
				Bundle bundle=new Bundle();
				// success records that the server took a name, which app.user.nickName holds.
				if(success){
					bundle.putString("name",app.user.nickName);
				}else{
					bundle.putString("name","");
				}
				
				intent.putExtras(bundle);        
				// Result code 2 carries "name", which is an empty string when no name was saved.
				setResult(2, intent);  
				NickNameActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		//点击完成事件处理
		if(v.getId()==R.id.txt_OK){
			nickname=edit_nickname.getText().toString();
			
			// Accepts 4 to 6 characters: "abc" (3) and "abcdefg" (7) are rejected, while "abcd" is
			// sent.
			if(nickname!=null&&nickname.length()>3&&nickname.length()<7){
				setNickname();
			}else{
				Toast.makeText(this, "昵称命名长度有误！", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public void setNickname(){
		final String urlPath=Port.BaseUrl+"user/interface/validateNickName";
		final HttpClient httpClient=new DefaultHttpClient();
		final List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(app.user.userId)));
		params.add(new BasicNameValuePair("nickName", nickname));
		
		new Thread(){
			@Override
			public void run() {
				HttpPost httpPost=new HttpPost(urlPath);
				UrlEncodedFormEntity entity;
				try {
					// The form is URL-encoded as UTF-8, so non-ASCII nicknames reach the server
					// intact.
					entity = new UrlEncodedFormEntity(params, "UTF-8");
					
					httpPost.setEntity(entity);
					HttpResponse httpResponse=httpClient.execute(httpPost);
					HttpEntity httpEntity=httpResponse.getEntity();
					if(httpEntity!=null){
						String str=EntityUtils.toString(httpEntity);
						// Any body other than "0" or "1", and any exception, posts no message, so
						// the user sees no toast and success stays as it was.
						if(str.equals("0")){//昵称已被使用
							Message msg=handler.obtainMessage();
							msg.what=16;
							handler.sendMessage(msg);
						}else if(str.equals("1")){//修改成功
							Message msg=handler.obtainMessage();
							msg.what=17;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Does the same as the back image: result code 2 with the "name" extra, then finish.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent(NickNameActivity.this,MyDetailActivity.class);
			Bundle bundle=new Bundle();
			if(success){
				bundle.putString("name",app.user.nickName);
			}else{
				bundle.putString("name","");
			}
			
			intent.putExtras(bundle);        
			setResult(2, intent);  
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
