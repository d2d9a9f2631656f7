/*
 * Offers account login by name and password, and third-party login through ShareSDK (Sina Weibo,
 * QQ, WeChat). Both paths post a form to the server on a background thread, keep the parsed user
 * object in userJson, and signal the UI-thread handler with a code: 1 for an empty reply, 2 for
 * success, and 3 for a first-time third-party user. On success the handler copies userJson into
 * the shared MyApplication user, sets haveLogin, saves credentials to preferences and finishes
 * with result 1. The platform field must be set before goToThird runs, because loginByThird sends
 * it as loginType.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.obbetor.robber.net.Port;
import com.obbetor.robber.util.OtherUtillity;

import java.util.ArrayList;
import java.util.HashMap;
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
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener {
	private TextView text_back;
	private TextView txt_forget_password, txt_register, txt_login;
	private EditText edit_name, edit_password;
	private String name, password;
	private MyApplication app;

	private ImageView img_sina, img_qq, img_weixin;
	private Platform thirdPlatform;
	/**
	 * platform holds one of the three constants below. It is sent to the server and is also handed
	 * to GetPhoneByThirdActivity.
	 */
	private String userId, platform = null;
	private final String weixinS = "weChat", qqS = "qq", sinaS = "sinaBlog";
	/**
	 * A worker thread writes this before it posts code 2, and getFromJson reads it on the UI
	 * thread. Sending the message orders these two accesses.
	 */
	private JSONObject userJson = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		// ShareSDK must be initialized before any platform button calls ShareSDK.getPlatform.
		// Clicks can only arrive after onCreate returns, so they always come after this call.
		ShareSDK.initSDK(getApplicationContext());
	}

	private void initView() {
		txt_forget_password = (TextView) findViewById(R.id.txt_forget_password);
		txt_login = (TextView) findViewById(R.id.txt_login);
		txt_register = (TextView) findViewById(R.id.txt_register);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_password = (EditText) findViewById(R.id.edit_password);

		txt_login.setOnClickListener(this);
		txt_register.setOnClickListener(this);
		txt_forget_password.setOnClickListener(this);

		// The handler and save use app to read and write the shared user.
		app = (MyApplication) getApplication();
		
		text_back = (TextView) findViewById(R.id.txt_back);
		text_back.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {				
				LoginActivity.this.finish();				
			}
			
		});
		
		img_qq = (ImageView) findViewById(R.id.img_qq);
		img_qq.setOnClickListener(this);
		img_sina = (ImageView) findViewById(R.id.img_sina);
		img_sina.setOnClickListener(this);
		img_weixin = (ImageView) findViewById(R.id.img_weixin);
		img_weixin.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_login:
			// Password login, like each platform button, goes ahead only when
			// OtherUtillity.canClick() returns true.
			if(OtherUtillity.canClick()){
				name = edit_name.getText().toString().trim();
				password = edit_password.getText().toString().trim();
				// Both values are trimmed first, so input made only of spaces counts as empty and
				// shows the toast instead of sending a request.
				if (!name.equals("") && !password.equals("")) {
					login();
				} else {
					Toast.makeText(this, "请输入用户名和验证码！", Toast.LENGTH_SHORT).show();
				}			
			}			
			break;
		case R.id.txt_register:
			Intent intent = new Intent(this, BeginRegisterActivity.class);
			// Uses request code 0. onActivityResult reacts only to resultCode 1, which carries the
			// registered name back.
			startActivityForResult(intent, 0);
			break;
		case R.id.txt_forget_password:
			Intent intent2 = new Intent(this, GetBackPasswordActivity.class);
			startActivity(intent2);
			break;
		case R.id.img_sina:
			if(OtherUtillity.canClick()){
				thirdPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
				platform = sinaS;
				goToThird();
			}			
			break;
		case R.id.img_qq:
			if(OtherUtillity.canClick()){
				thirdPlatform = ShareSDK.getPlatform(QQ.NAME);
				platform = qqS;
				goToThird();
			}			
			break;
		case R.id.img_weixin:
			if(OtherUtillity.canClick()){
				thirdPlatform = ShareSDK.getPlatform(Wechat.NAME);
				platform = weixinS;				
				goToThird();
			}			
			break;
		default:
			break;
		}
	}

	private void goToThird() {
		// An already authorized platform has a stored user id, so the server login starts at once
		// without any authorization UI. If that id is null, nothing happens.
		if (thirdPlatform.isValid()) {			
			userId = thirdPlatform.getDb().getUserId();
			if(userId!=null){
				loginByThird(userId);
				System.out.println("userId  of valid =" + userId);
			}		
		} else {
			// For an unauthorized platform, this listener receives the outcome of showUser. Only
			// onComplete continues: it reads the id that authorization stored in the platform
			// database. Errors and cancels only print.
			thirdPlatform.setPlatformActionListener(new PlatformActionListener() {

				public void onError(Platform arg0, int arg1, Throwable arg2) {
					System.out.println("error");
				}

				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					userId = thirdPlatform.getDb().getUserId();
					System.out.println("userId =" + userId);
					loginByThird(userId);
				}

				public void onCancel(Platform arg0, int arg1) {
					System.out.println("cancel");
				}
			});
			// Setting SSO to true lets ShareSDK use the installed client app for authorization.
			thirdPlatform.SSOSetting(true); // ssoEnabled:true
			thirdPlatform.showUser(null);
		}

	}

	private void login() {
		// Posts userName and password as a form. An empty reply body means the login was rejected
		// (code 1); any other body is parsed as the user JSON (code 2). A body that is not JSON
		// throws, is printed and sends no message, so the screen stays as it is.
		final String urlPath = Port.BaseUrl + "user/interface/login";
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", name));
		params.add(new BasicNameValuePair("password", password));		
		// Network work runs off the UI thread, and results come back only through handler
		// messages.
		new Thread() {
			@Override
			public void run() {
				HttpPost post = new HttpPost(urlPath);
				try {
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(post);

					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						String str = EntityUtils.toString(httpEntity);
						if (str.equals("")) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							userJson = new JSONObject(str);
							Message msg = handler.obtainMessage();
							msg.what = 2;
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
	 * The handler is created as a field on the UI thread, so handleMessage runs on the main looper
	 * and can touch views and start activities.
	 */
	private Handler handler=new Handler(){
		
		public void handleMessage(Message msg){
			if(msg.what==1){
				Toast.makeText(LoginActivity.this, "密码或用户名有误！", Toast.LENGTH_SHORT).show();			
			}else if(msg.what==2){			
				// getFromJson must run before save, because save reads app.user.nickName from the
				// freshly copied data.
				getFromJson();
				app.haveLogin = true;
				Toast.makeText(LoginActivity.this, "登陆成功！", Toast.LENGTH_SHORT).show();
				save();
				// Result 1 tells the calling activity that a login took place.
				LoginActivity.this.setResult(1);
				LoginActivity.this.finish();
			}else if(msg.what==3){
				// Code 3 means the server reports a first login for this third-party id. The user
				// is sent, with that id and platform, to the screen that binds a phone, and this
				// screen closes.
				Intent intent = new Intent(LoginActivity.this,GetPhoneByThirdActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", userId);
				bundle.putString("platform", platform);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}
	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==1){
			// This local name shadows the field. The name and password fields therefore keep their
			// earlier values when save runs.
			String name = data.getExtras().getString("name");
			edit_name.setText(name);
			save();
			Toast.makeText(LoginActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
		}		
	}

	private void getFromJson() {
		try {
			// Keys are read in order, and a JSONException ends the block silently. For example, if
			// "currentCity" is missing, canBuyTimes, expendPoints and sex keep their previous
			// values.
			app.user.userId = userJson.getInt("userId");// userId
			app.user.level = userJson.getString("level");
			app.user.phoneNo = userJson.getString("phoneNo");
			app.user.password = userJson.getString("password");
			app.user.nickName = userJson.getString("nickName");
			app.user.birthday = userJson.getString("interBirthday");
			app.user.currentCity = userJson.getString("currentCity");
			app.user.canBuyTimes = userJson.getInt("canBuyTimes");
			app.user.expendPoints = userJson.getString("expendPoints");
			app.user.sex = userJson.getInt("sex");
		} catch (JSONException e) {

		}
	}

	/**
	 * Writes to the private "user" preferences file. The stored username is app.user.nickName, not
	 * the typed name. The stored password is the field from the last password login, which stays
	 * null if only third-party login was used here. needAuto is always set to true.
	 */
	private void save() {
		SharedPreferences s = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		Editor ed = s.edit();
		ed.putString("username", app.user.nickName);
		ed.putString("password", password);
		ed.putBoolean("needAuto", true);
		ed.commit();
	}

	/**
	 * Posts the platform user id as index, together with loginType. The reply's isFirst flag
	 * chooses between code 3 (no linked account yet) and code 2, in which case the nested "user"
	 * object becomes userJson.
	 */
	private void loginByThird(String index) {
		final String url = Port.BaseUrl + "user/interface/third/login";
		System.out.println(url);
		final HttpClient httpClient = new DefaultHttpClient();
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("index", index));
		params.add(new BasicNameValuePair("loginType", platform));
		new Thread() {
			@Override
			public void run() {
				HttpPost post = new HttpPost(url);
				try {
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(post);

					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						String str = EntityUtils.toString(httpEntity);
						if (str != null) {
							JSONObject jsonObject = new JSONObject(str);
							boolean isFirst = jsonObject.getBoolean("isFirst");
							if (isFirst) {
								Message msg = handler.obtainMessage();
								msg.what = 3;
								handler.sendMessage(msg);
							} else {
								userJson = jsonObject.getJSONObject("user");
								Message msg = handler.obtainMessage();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}
}
