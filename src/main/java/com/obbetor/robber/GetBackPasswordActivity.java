/*
 * Walks the user through resetting a password in three steps tracked by state: step 0 checks the
 * phone number and a picture captcha and asks the server for the account, step 1 checks the SMS
 * code, step 2 sets the new password. A single onClick handles next, captcha refresh and back,
 * branching on state. The two network requests run in their own threads and report to handler with
 * codes 3, 4, 16 and 17, while the SMS check answers through a library callback. The toState
 * methods switch which inputs are visible, highlight the current step label and rename the next
 * button.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.obbetor.robber.net.Code;
import com.obbetor.robber.net.Port;
import com.obbetor.robber.net.SendCodeClass;
import com.obbetor.robber.util.OtherUtillity;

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
 * 找回密码
 * 
 * 
 */
public class GetBackPasswordActivity extends Activity implements View.OnClickListener {

	private TextView txt_password_next;
	private TextView txt_change_pic;
	// 拿到界面所需要的控件
	private ImageView txt_pic_captchas;
	/**
	 * Text of the current picture captcha, compared with edit_captcha at step 0; it is refreshed
	 * together with the image whenever the picture is changed.
	 */
	private String yanzhengmacontent;
	private EditText edit_captcha;
	private EditText edit_telephone_number;
	private EditText edit_code;
	private EditText edit_password;
	private EditText edit_confirm_password;
	private LinearLayout linear_password_pic;
	private TextView txt_login_0;
	private TextView txt_login_1;
	private TextView txt_login_2;
	/**
	 * Current step: 0 phone and picture captcha, 1 SMS code, 2 new password; changed only by the
	 * toState methods.
	 */
	private int state = 0;
	private String urlPath;
	private HttpClient httpClient;
	private MyApplication app;
	private ImageView img_back;
	private String usertel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_back_password);
		initView();
		
	}

	private void initView() {
		app=(MyApplication)getApplication();
		txt_pic_captchas = (ImageView) findViewById(R.id.txt_pic_captcha);
		txt_pic_captchas.setImageBitmap(Code.getInstance().createBitmap()); 
		yanzhengmacontent = Code.getInstance().getCode();
		txt_login_0 = (TextView) findViewById(R.id.txt_login_0);
		txt_login_1 = (TextView) findViewById(R.id.txt_login_1);
		txt_login_2 = (TextView) findViewById(R.id.txt_login_2);
		txt_password_next = (TextView) findViewById(R.id.txt_password_next);
		txt_change_pic = (TextView) findViewById(R.id.txt_change_pic);
		txt_change_pic.setOnClickListener(this);
		img_back=(ImageView)findViewById(R.id.img_back);
		
		txt_password_next.setOnClickListener(this);
		txt_change_pic.setOnClickListener(this);
		img_back.setOnClickListener(this);
		edit_captcha = (EditText) findViewById(R.id.edit_captcha);
		edit_telephone_number = (EditText) findViewById(R.id.edit_telephone_number);
		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_confirm_password = (EditText) findViewById(R.id.edit_confirm_password);
		linear_password_pic = (LinearLayout) findViewById(R.id.linear_password_pic);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Read on every click even after the phone field is hidden, so verifyCode at step 1 and
		// the SMS send still get the number typed at step 0.
		usertel = edit_telephone_number.getText().toString();
		if (R.id.txt_password_next == id) {
			if (OtherUtillity.canClick()) {

				if (state == 0) {
					// 判断手机号不为空且图片验证码正确，否则提示请完成数据输入
					if (usertel.length() > 0&& edit_captcha.getText().toString().equals(yanzhengmacontent)) {
						findAccount();// 在弹出发送短信提示框前与后台提示检测手机号是否注册，
					} else {
						Toast.makeText(this, "请输入需要填写的内容", Toast.LENGTH_SHORT).show();
					}
				} else if (1 == state) {
					String code = edit_code.getText().toString() ;// 拿到用户填写的验证码
					verifyCode(code, usertel);
				} else if(2 == state){
					String temp = edit_password.getText().toString();
					// Accepts 6 to 31 characters: e.g. a 5-character or a 32-character entry shows
					// the length toast, and the confirmation is compared only after the length
					// passes.
					if(temp.length()>5 && temp.length()<32)
					{
						if(temp.equals(edit_confirm_password.getText().toString()))
						{
							changePassword();
						}
						else
						{
							Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(this, "新密码设置长度不正确！", Toast.LENGTH_LONG).show();
					}
					
				}
			}
		} else if (R.id.txt_change_pic == id) {
			txt_pic_captchas.setImageBitmap(Code.getInstance().createBitmap());
			yanzhengmacontent = Code.getInstance().getCode();
		}else if (R.id.img_back == id) {
			// Back steps one stage backwards and closes the screen only from step 0.
			if (state==0) {
				finish();
			}else if (1 == state) {
				toState0();
			}else if(2 == state){
				toState1();
			}
			
		}

	}

	/**
	 * The server answers with the account's user id as text. A non-empty body is parsed into
	 * app.user.userId, which changePassword later sends; an empty body gives code 4. A body that
	 * is not an integer throws and is only printed, and a null entity sends nothing, so in both
	 * cases the screen stays at step 0.
	 */
	private void findAccount() {// 查询手机号对应的账号，成功后发送短信验证码
		urlPath = Port.BaseUrl+"user/interface/getMyPassword";
		System.out.println(urlPath+usertel);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phoneNo", usertel));

		httpClient = new DefaultHttpClient();

		new Thread() {
			public void run() {

				HttpPost httpPost = new HttpPost(urlPath);

				try {

					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						System.out.println(httpEntity);
						
						String result = EntityUtils.toString(httpEntity);// 转换为字符串
						System.out.println(result);
						if (result.length()>0) {
							app.user.userId=Integer.valueOf(result);
							Message msg = handler.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(4);
						}

					}

				} catch (Exception e) {

					e.printStackTrace();

				}
			}
		}.start();
		
	}

	/**
	 * Runs on the main thread: 3 sends the SMS and moves to step 1, 4 reports that no account
	 * exists, 16 a failed change, and 17 a successful one, after which the new password is kept in
	 * app.user and the activity closes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int ms=msg.what;
			if (ms==3) {
				new SendCodeClass(GetBackPasswordActivity.this)
				.sendCode(usertel);
				toState1();
			}
			else if (ms == 4) {
				Toast.makeText(GetBackPasswordActivity.this, "没有该账号", Toast.LENGTH_SHORT).show();
			}
			else if (ms == 16) {
				Toast.makeText(GetBackPasswordActivity.this, "修改失败！", Toast.LENGTH_LONG).show();
			}
			else if (ms == 17) {
				Toast.makeText(GetBackPasswordActivity.this, "修改成功！", Toast.LENGTH_LONG).show();
				app.user.password=edit_password.getText().toString();
				finish();
			}

		};
	};

	/**
	 * Also hides the password fields, so it serves both forward from step 0 and back from step 2.
	 */
	private void toState1() {
		state = 1;
		txt_login_2.setTextColor(getResources().getColor(R.color.black));
		txt_login_1.setTextColor(getResources().getColor(R.color.red));
		txt_login_0.setTextColor(getResources().getColor(R.color.black));
		linear_password_pic.setVisibility(View.GONE);
		edit_captcha.setVisibility(View.GONE);
		edit_telephone_number.setVisibility(View.GONE);
		edit_password.setVisibility(View.GONE);
		edit_confirm_password.setVisibility(View.GONE);
		edit_code.setVisibility(View.VISIBLE);
		txt_password_next.setText("验证");
	}

	/**
	 * Leaves the phone and captcha fields hidden as toState1 left them; it is reached only from a
	 * successful SMS check.
	 */
	private void toState2() {
		state = 2;
		txt_login_2.setTextColor(getResources().getColor(R.color.red));
		txt_login_1.setTextColor(getResources().getColor(R.color.black));
		edit_password.setVisibility(View.VISIBLE);
		edit_confirm_password.setVisibility(View.VISIBLE);
		edit_code.setVisibility(View.GONE);
		txt_password_next.setText("确认");
	}

	private void toState0() {
		state = 0;
		txt_login_0.setTextColor(getResources().getColor(R.color.red));
		txt_login_1.setTextColor(getResources().getColor(R.color.black));
		linear_password_pic.setVisibility(View.VISIBLE);
		edit_captcha.setVisibility(View.VISIBLE);
		edit_telephone_number.setVisibility(View.VISIBLE);

		edit_code.setVisibility(View.GONE);
		txt_password_next.setText("下一步");
	}

	/**
	 * Uses the user id stored by findAccount; any non-empty response counts as success (17) and an
	 * empty one as failure (16), while a null entity or an exception sends no message.
	 */
	private void changePassword() {
		urlPath=Port.BaseUrl+"user/interface/modify";
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(app.user.userId)));
		params.add(new BasicNameValuePair("password", edit_password.getText().toString()));

		httpClient = new DefaultHttpClient();
		new Thread() {
			public void run() {
				HttpPost httpPost = new HttpPost(urlPath);
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// 获取服务器响应信息
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						String result = EntityUtils.toString(httpEntity);
						if (result.length()>0) {
							Message msg = handler.obtainMessage();
							msg.what = 17;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 16;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	//验证验证码
		public void verifyCode(String code,String phone) {
			// Only a null exception counts as a pass and moves to step 2; any error keeps step 1
			// so the code can be typed again.
			AVOSCloud.verifySMSCodeInBackground(code, phone, new AVMobilePhoneVerifyCallback() {
				@Override
				public void done(AVException e) {
					if (e==null) {//验证通过
						toState2();
					}else {
						e.printStackTrace();
						Toast.makeText(GetBackPasswordActivity.this, "验证码错误！", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

}
