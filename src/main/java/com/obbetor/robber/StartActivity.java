/*
 * Splash screen that starts several background network jobs and then, after a fixed 1.4 s delay,
 * opens either an intro pager or the main screen. On creation it fetches goods-type icon paths
 * into MyApplication.urlArray. If auto-login is saved in the "user" preferences, it also logs in,
 * either with the stored username and password or with a third-party id and platform, and fills
 * MyApplication.user. A delay thread posts message 3 to the main-thread handler, which runs
 * begin(). begin() decides whether this is the first run, reports an install or a visit to the
 * server, and posts 1 or 2 to open the next activity. The login and icon requests are never
 * awaited, so the next screen can open before they finish.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obbetor.robber.net.Port;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {
	
	private SharedPreferences sharedPreferences;
	private MyApplication app;
	  private String  username;
	    private String  password;
	    private String id;
	    private String platform;
	    
	 //从服务端加载图片路径
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
	
		//开始加载图片路径
		getBitmapUrl();
		
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
	    // needAuto defaults to false, so no login is attempted when the preference was never
	    // written.
	    boolean needAuto = sp.getBoolean("needAuto", false);
	    if (needAuto) {
	        username = sp.getString("username", "");
	        password = sp.getString("password", "");
	        // An empty username, or a stored password equal to the text "null", selects
	        // third-party login with the saved id and platform. Any other case uses account login.
	        if(username.equals("")||password.equals("null")){
	        	id = sp.getString("id","");
	        	platform = sp.getString("platform", "");
	        	loginByThird();
	        }else{
	        	login();
	        }
	        app = (MyApplication) getApplication();
	        
	       
	    }
		// Starts the 1400 ms delay. This runs once per activity instance, since the field holds a
		// single Thread.
		thread.start();
	}
	
	//获取图标url
	private void getBitmapUrl(){
		final String urlPath = Port.BaseUrl+"goodsType/interface/getAllGoodsTypes";
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();
		new Thread(){
			public void run() {
				HttpGet request = new HttpGet(urlPath);
				try {
					HttpResponse response = httpClient.execute(request);
					HttpEntity entity = response.getEntity();
					if(entity!=null){
						String result = EntityUtils.toString(entity);
						JSONObject json = new JSONObject(result);
						System.out.println(json);
						getURLFromJSON(json);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			};
		}.start();
	}
	
	private void getURLFromJSON(JSONObject json){
		try {
			// The first character of url is dropped before joining. With url "/img" and name
			// "a.png", the stored path is Port.ImgUrl + "img/a.png". A missing key or a wrong type
			// ends the loop, but entries already stored stay in place.
			String url = json.getString("url").substring(1);
			JSONArray array = json.getJSONArray("list");
			for(int i=0;i<array.length();i++){
				JSONObject cell = array.getJSONObject(i);
				String name = cell.getString("goodsTypeImgSrc");
				String urlPath = Port.ImgUrl+url+"/"+name;
				int goodsTypeId = cell.getInt("goodsTypeId");
				app = (MyApplication)getApplication();
				// Each path is stored under its goodsTypeId.
				app.urlArray.put(goodsTypeId, urlPath);
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Also assigns the sharedPreferences field that begin() edits. Returns true until the "rob"
	 * preferences hold name "rob", which begin() writes on the first run, so every later launch
	 * returns false.
	 */
	private boolean isFirst(){
		sharedPreferences = getSharedPreferences("rob",MODE_PRIVATE);
		String name = sharedPreferences.getString("name", "");
		if(name.equals("rob")){
			return false;
		}else{
			return true;
		}
	}
	
	private void quantityOfInstall(){
		final String urlPath = Port.BaseUrl+"sys/interface/installed";
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();
		new Thread(){
			public void run() {
				HttpGet request = new HttpGet(urlPath);
				try {
					httpClient.execute(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	private void quantityOfVisited(){
		final String urlPath = Port.BaseUrl+"sys/interface/visited";
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();
		new Thread(){
			public void run() {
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
	 * Sleeps off the main thread, then returns control through the handler with what 3. An
	 * exception skips the message, and the screen stays on the splash.
	 */
	Thread thread = new Thread(){
		public void run() {
			try {
				sleep(1400);
				Message m = handler.obtainMessage();
				m.what = 3;
				handler.sendMessage(m);
			} catch (Exception e) {
			}
		};
	};
	
	
	/**
	 * Created on the main thread, so begin() and startActivity run there. Both navigation cases
	 * finish this screen, so Back does not return to the splash.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent mIntent = new Intent(StartActivity.this,ViewPagerActivity.class);
				startActivity(mIntent);
				finish();
				break;
			case 2:
				Intent intent = new Intent(StartActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				begin();
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	private void begin(){
		if(isFirst()){
			// Depends on isFirst() having just assigned sharedPreferences. commit() writes the
			// marker synchronously before the intro screen is requested.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("name", "rob");
			editor.commit();
			quantityOfInstall();
			Message m = handler.obtainMessage();
			m.what = 1;
			handler.sendMessage(m);
		}else{
			quantityOfVisited();
			Message m = handler.obtainMessage();
			m.what = 2;
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Posts userName and password as UTF-8 form fields on a background thread. A body that is
	 * empty or the text "null" means no user. Any other body is parsed into MyApplication.user,
	 * and haveLogin is set.
	 */
	private void login(){
		final String urlPath = Port.BaseUrl+"user/interface/login";
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", username));
		params.add(new BasicNameValuePair("password", password));
		new Thread(){
			public void run() {
				HttpPost request = new HttpPost(urlPath);
				try {
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = httpClient.execute(request);
					HttpEntity entity = response.getEntity();
					if(entity!=null){
						String result = EntityUtils.toString(entity);
						if(!result.equals("")&&!result.equals("null")){
							JSONObject json = new JSONObject(result);
							getFromJson(json);
							app = (MyApplication)getApplication();
							app.haveLogin = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Same flow as login(), except it sends the saved third-party id as index and the platform as
	 * loginType.
	 */
	private void loginByThird(){
		final String url = Port.BaseUrl+"user/interface/third/login";
		System.out.println(url);
		final HttpClient httpClient = new DefaultHttpClient();
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("index",id));
		params.add(new BasicNameValuePair("loginType", platform));
		new Thread(){
			public void run() {
				HttpPost request = new HttpPost(url);
				try {
					request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpResponse response = httpClient.execute(request);
					HttpEntity entity = response.getEntity();
					if(entity!=null){
						String s= EntityUtils.toString(entity);
						if(s!=null){
							JSONObject json = new JSONObject(s);
							// Here the account is wrapped in a "user" object. If that key is
							// missing, a JSONException is thrown and caught below, so haveLogin
							// stays unset.
							JSONObject userJson = json.getJSONObject("user");
							getFromJson(userJson);
							app = (MyApplication)getApplication();
							app.haveLogin = true;
						}
							
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Copies the fields in a fixed order. A missing or mistyped key stops at that field: earlier
	 * fields are updated, later ones keep their old values, and the error is dropped. The caller
	 * still sets haveLogin afterwards. The birthday is read from interBirthday.
	 */
	private void getFromJson(JSONObject json){
		app = (MyApplication)getApplication();
		try {
			app.user.userId = json.getInt("userId");
			app.user.level = json.getString("level");
			app.user.phoneNo = json.getString("phoneNo");
			app.user.password = json.getString("password");
			app.user.nickName = json.getString("nickName");
			app.user.currentCity = json.getString("currentCity");
			app.user.canBuyTimes = json.getInt("canBuyTimes");
			app.user.expendPoints = json.getString("expendPoints");
			app.user.birthday = json.getString("interBirthday");
			app.user.sex = json.getInt("sex");
		} catch (JSONException e) {
		}
	}
}
