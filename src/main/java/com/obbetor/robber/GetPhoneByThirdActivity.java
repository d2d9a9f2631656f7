/*
 * Lets a user who arrived through a third-party login attach a phone number and finish logging in.
 * The screen has two steps tracked by `state`: in step 0 the user enters a number and a code is
 * requested through SendCodeClass, and in step 1 the code is checked with AVOSCloud SMS
 * verification. On success, loginByThird posts the phone number, third-party id and platform to
 * the server on a worker thread and fills the shared `app.user`. It then signals the handler,
 * which saves the login to the "user" preferences and closes the screen on the main thread.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.obbetor.robber.net.Port;
import com.obbetor.robber.net.SendCodeClass;
import com.obbetor.robber.util.OtherUtillity;
import com.obbetor.robber.util.PhoneNumberUtility;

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
import org.json.JSONObject;

public class GetPhoneByThirdActivity extends Activity implements OnClickListener {

	private TextView txt_login_1;
	private TextView txt_login_2;
	private TextView txt_agreement;
	private TextView txt_login_next;
	private EditText edit_number;
	private EditText edit_code;
	private ImageView img_back;
	private LinearLayout linear_agreement;
	private String phoneNo;
	private String id;
	private String platform;
	private MyApplication app;
	/**
	 * Which step is shown: 0 is phone entry and 1 is code entry. The back and next buttons both
	 * branch on it, and only the next and back paths change it.
	 */
	private int state = 0;
	private Dialog dialog;
	
	/**
	 * Bound to the main thread, so the toast, preference write and finish run on the UI thread
	 * even though loginByThird sends from a worker. Any `what` other than 1 is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1){
				Toast.makeText(GetPhoneByThirdActivity.this, "登陆成功！", Toast.LENGTH_SHORT).show();
				SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
				Editor edit = sp.edit();
				edit.putString("id", id);
				edit.putString("platform", platform);
				// Stored next to id and platform; the shown code only writes this flag and never
				// reads it.
				edit.putBoolean("needAuto", true);
				edit.commit();
				finish();
				
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		setContentView(R.layout.activity_get_phone_by_third);
		// The starting intent must carry extras with "id" and "platform". They are sent later as
		// "index" and "loginType" and are persisted on success.
		id = getIntent().getExtras().getString("id");
		platform = getIntent().getExtras().getString("platform");
		System.out.println(id);
		initView();
	}

	private void initView() {
		txt_login_1 = (TextView) findViewById(R.id.txt_login_1);
		txt_login_2 = (TextView) findViewById(R.id.txt_login_2);
		txt_agreement = (TextView) findViewById(R.id.txt_agreement);
		txt_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt_login_next = (TextView) findViewById(R.id.txt_login_next);
		txt_login_next.setOnClickListener(this);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		linear_agreement = (LinearLayout) findViewById(R.id.linear_agreement);
		linear_agreement.setOnClickListener(this);
		edit_number = (EditText) findViewById(R.id.edit_number);
		edit_code = (EditText) findViewById(R.id.edit_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// Both buttons act only when OtherUtillity.canClick() returns true.
			if (OtherUtillity.canClick()) {
				if(state == 0){
					finish();
				} else if(state == 1){
					edit_code.setVisibility(View.GONE);
					edit_number.setVisibility(View.VISIBLE);
					txt_login_next.setText("获取验证码");
					linear_agreement.setVisibility(View.VISIBLE);
					txt_login_1.setTextColor(getResources().getColor(R.color.red));
					txt_login_2.setTextColor(getResources().getColor(R.color.black));
					state = 0;
				}
			}
			break;
		case R.id.txt_login_next:
			if (OtherUtillity.canClick()) {
				if (state == 0) {
					String temp = edit_number.getText().toString();
					// Only a number that passes judgePhoneNums moves to step 1. phoneNo is stored
					// here, and the later verification and server call use it.
					if (PhoneNumberUtility.judgePhoneNums(temp)) {
						phoneNo = temp;
						SendCodeClass sendCode = new SendCodeClass(this);
						sendCode.regist(phoneNo);
						edit_code.setVisibility(View.VISIBLE);
						edit_number.setVisibility(View.GONE);
						txt_login_next.setText("验证");
						linear_agreement.setVisibility(View.GONE);
						txt_login_1.setTextColor(getResources().getColor(R.color.black));
						txt_login_2.setTextColor(getResources().getColor(R.color.red));
						state = 1;
					} else {
						Toast.makeText(this, "手机号码有误！", Toast.LENGTH_LONG).show();
					}
				} else if (state == 1) {
					// The code is checked against the phoneNo saved in step 0, not against the
					// hidden number field's current text.
					String code = edit_code.getText().toString();
					verifyCode(code, phoneNo);
				}
			}
			break;
		case R.id.linear_agreement:
			// A new dialog is built on each tap and assigned to the field, so the OK listener
			// dismisses the most recent one.
			dialog = new Dialog(GetPhoneByThirdActivity.this);
			LinearLayout la = (LinearLayout) getLayoutInflater().inflate(R.layout.alertdialog, null);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(la);
			dialog.show();
			TextView agreement_OK = (TextView) la.findViewById(R.id.agreement_OK);
			agreement_OK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			break;
		default:
			break;
		}
	}

	private void verifyCode(String code, String phone) {
		// On success this chains into loginByThird. On failure it shows a toast and `state` stays
		// 1, so the user can enter the code again.
		AVOSCloud.verifySMSCodeInBackground(code, phone, new AVMobilePhoneVerifyCallback() {
			public void done(AVException e) {
				if (e == null) {
					loginByThird();
				} else {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "验证码错误！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Builds the form parameters on the calling thread and captures them and the client as finals,
	 * then does the POST and JSON parsing on a new thread.
	 */
	private void loginByThird(){
		final String url = Port.BaseUrl + "user/interface/updateThirdByPhoneNo";
		System.out.println(url);
		final HttpClient httpClient = new DefaultHttpClient();
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phoneNo", phoneNo));
		params.add(new BasicNameValuePair("index", id));
		params.add(new BasicNameValuePair("loginType", platform));
		new Thread(){
			public void run() {
				HttpPost http = new HttpPost(url);
				try {
					http.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(http);
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						String result = EntityUtils.toString(httpEntity);
						System.out.println(result);
						if (result != null) {
							JSONObject json = new JSONObject(result);
							// The server returns userId as a string, which is parsed here. A
							// missing key or a non-numeric userId throws into the catch below, so
							// no message is sent and the activity stays open. Fields assigned
							// before the failing one keep their new values.
							app.user.userId = Integer.valueOf(json.getString("userId"));
							app.user.phoneNo = phoneNo;
							app.user.level = json.getString("level");
							app.user.canBuyTimes = json.getInt("canBuyTimes");
							// Set on the worker thread before the success message is queued, so it
							// is already true when the handler runs.
							app.haveLogin = true;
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
