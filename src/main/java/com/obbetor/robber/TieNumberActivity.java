/*
 * Lets the user change the bound phone number in three steps: confirm the old number, send an SMS
 * code to the new one, then verify the code and update the server. The get-code click stores a
 * valid new number in newNumber, which pressOK and changePhoneNo then read. The verification
 * callback starts the server request, and its result comes back to the main thread through the
 * handler as what 1 (failure) or 2 (success).
 */
package com.obbetor.robber;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.obbetor.robber.net.Port;
import com.obbetor.robber.net.SendCodeClass;
import com.obbetor.robber.util.PhoneNumberUtility;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TieNumberActivity extends Activity {

	private EditText edit_old_number, edit_new_number, edit_captcha;
	private TextView txt_get_captcha;
	private ImageView img_back;
	private String newNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tie_number);
		initView();
	}

	private void initView() {
		edit_old_number = (EditText) findViewById(R.id.edit_old_number);
		edit_new_number = (EditText) findViewById(R.id.edit_new_number);
		edit_captcha = (EditText) findViewById(R.id.edit_captcha);

		txt_get_captcha = (TextView) findViewById(R.id.txt_get_captcha);
		txt_get_captcha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先判断是否是原来的手机号码
				MyApplication app = (MyApplication) getApplication();
				String oldNumber = edit_old_number.getText().toString().trim();
				// After trimming, the typed old number must equal the one held in
				// MyApplication.user. Only then is the new number format-checked and an SMS code
				// sent through SendCodeClass.
				if (app.user.phoneNo.equals(oldNumber)) {
					String tempNumber = edit_new_number.getText().toString().trim();
					if (PhoneNumberUtility.judgePhoneNums(tempNumber)) {
						// newNumber is set only when the check passes, so later edits to the
						// new-number field do not change which number gets verified and saved.
						newNumber = tempNumber;
						new SendCodeClass(TieNumberActivity.this).regist(newNumber);
					}else {
						Toast.makeText(TieNumberActivity.this, "新号码不可用！", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(TieNumberActivity.this, "原手机号码有误！", Toast.LENGTH_LONG).show();
				}
			}
		});

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Public with a single View argument, the signature a layout's android:onClick attribute
	 * requires. Does nothing until a valid new number has been stored.
	 */
	public void pressOK(View v) {
		// 验证短信验证码
		if (newNumber.equals("")) {
			return;
		}
		String code = edit_captcha.getText().toString();
		verifyCode(code, newNumber);
	}

	private void verifyCode(String code, String phone) {
		// The check runs in the background. A null exception means the code matched this phone
		// number, and the server update follows.
		AVOSCloud.verifySMSCodeInBackground(code, phone, new AVMobilePhoneVerifyCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					changePhoneNo();
				} else {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "验证码验证失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 更改手机号码
	private void changePhoneNo() {
		MyApplication app = (MyApplication) getApplication();
		// The user id and the new number are sent as query parameters of a GET request.
		final String urlPath = Port.BaseUrl + "user/interface/modify?userId=" + app.user.userId + "&phoneNo=" + newNumber;
		final HttpClient httpClient = new DefaultHttpClient();

		new Thread() {
			@Override
			public void run() {
				HttpGet request = new HttpGet(urlPath);
				try {
					HttpResponse response = httpClient.execute(request);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						String result = EntityUtils.toString(entity);
						// An empty body counts as failure and any other body as success. An
						// exception also reports failure. A null entity sends no message, so no
						// toast appears.
						if (result.equals("")) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(TieNumberActivity.this, "绑定未成功！", Toast.LENGTH_LONG).show();
			} else if (msg.what == 2) {
				Toast.makeText(TieNumberActivity.this, "绑定成功！", Toast.LENGTH_SHORT).show();
				MyApplication app = (MyApplication) getApplication();
				// The local phone number changes only after the server accepted the change, so
				// later old-number checks compare against the new value.
				app.user.phoneNo = newNumber;
				finish();
			}
		}
	};

}
