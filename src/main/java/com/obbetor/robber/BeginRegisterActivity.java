/*
 * Registers a new account in three steps on one screen. First the phone number is checked and an
 * SMS code requested. Then the code is verified through AVOSCloud, and finally a password entered
 * twice is posted to the server. toState switches which inputs are visible and what the button
 * says, and state records the step so the shared next button and the back image know what to do.
 * The server's reply arrives on a worker thread and reaches the UI through the handler, which
 * either warns that the number is taken or finishes with the phone number as the result.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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

/**
 * 注册：手机号 → 短信验证码 → 两次密码
 */
public class BeginRegisterActivity extends Activity implements View.OnClickListener {

	private TextView txt_login_1, txt_login_2, txt_login_3;
	private TextView txt_before_get_captcha;
	private TextView txt_login_next;
	private EditText edit_number, edit_code, edit_password, edit_confirm_password;
	private LinearLayout linear_agreement;
	private String phoneNo;
	/**
	 * Current step: 0 phone number, 1 SMS code, 2 password.
	 */
	private int state = 0;
	private Dialog dialog;

	/**
	 * what 1 comes from an empty server body and is shown as an already registered number. what 2
	 * returns result code 1 with the phone number under the key name, which the caller can put
	 * into its login field.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(BeginRegisterActivity.this, "该手机号已注册！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("name", phoneNo);
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_begin_register);
		txt_login_1 = (TextView) findViewById(R.id.txt_login_1);
		txt_login_2 = (TextView) findViewById(R.id.txt_login_2);
		txt_login_3 = (TextView) findViewById(R.id.txt_login_3);
		txt_before_get_captcha = (TextView) findViewById(R.id.txt_before_get_captcha);
		edit_number = (EditText) findViewById(R.id.edit_number);
		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_confirm_password = (EditText) findViewById(R.id.edit_confirm_password);
		txt_login_next = (TextView) findViewById(R.id.txt_login_next);
		txt_login_next.setOnClickListener(this);
		linear_agreement = (LinearLayout) findViewById(R.id.linear_agreement);
		linear_agreement.setOnClickListener(this);
		((TextView) findViewById(R.id.txt_agreement)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		findViewById(R.id.img_back).setOnClickListener(this);
		toState(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back moves one step backwards, for example from the password step to the code step, and
		// leaves the activity only from step 0.
		case R.id.img_back:
			if (state == 0) {
				finish();
			} else {
				toState(state - 1);
			}
			break;
		case R.id.txt_login_next:
			// next runs only when OtherUtillity.canClick returns true.
			if (OtherUtillity.canClick()) {
				next();
			}
			break;
		case R.id.linear_agreement:
			// A new dialog is built on every tap; the field is what the OK listener dismisses.
			dialog = new Dialog(this);
			LinearLayout la = (LinearLayout) getLayoutInflater().inflate(R.layout.alertdialog, null);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(la);
			dialog.show();
			la.findViewById(R.id.agreement_OK).setOnClickListener(new View.OnClickListener() {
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

	private void next() {
		if (state == 0) {
			String temp = edit_number.getText().toString().trim();
			// The trimmed number must match PhoneNumberUtility's pattern: 13700000003 passes,
			// while the ten-digit 1370000000 fails. It is stored so the later steps verify and
			// register this same number even if the field is edited.
			if (PhoneNumberUtility.judgePhoneNums(temp)) {
				phoneNo = temp;
				new SendCodeClass(this).regist(phoneNo);
				// The step advances at once without waiting for the SMS request callback, which
				// reports success or failure only by toast.
				toState(1);
			} else {
				Toast.makeText(this, "手机号码有误！", Toast.LENGTH_SHORT).show();
			}
		} else if (state == 1) {
			// Verification is asynchronous; the step changes to 2 only when the callback reports
			// no exception.
			AVOSCloud.verifySMSCodeInBackground(edit_code.getText().toString(), phoneNo,
					new AVMobilePhoneVerifyCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								toState(2);
							} else {
								Toast.makeText(BeginRegisterActivity.this, "验证码错误！", Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			String temp = edit_password.getText().toString();
			// Accepts 6 to 31 characters: "12345" has length 5 and is rejected, while "abc123" has
			// length 6 and goes on to the match check.
			if (temp.length() > 5 && temp.length() < 32) {
				if (temp.equals(edit_confirm_password.getText().toString())) {
					register(temp);
				} else {
					Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "密码长度应为6到31位！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Colours the label at index s red and the others black, and shows only the inputs of step s;
	 * the phone field, agreement row and pre-captcha text belong to step 0.
	 */
	private void toState(int s) {
		state = s;
		TextView[] steps = { txt_login_1, txt_login_2, txt_login_3 };
		for (int i = 0; i < steps.length; i++) {
			steps[i].setTextColor(getResources().getColor(i == s ? R.color.red : R.color.black));
		}
		edit_number.setVisibility(s == 0 ? View.VISIBLE : View.GONE);
		linear_agreement.setVisibility(s == 0 ? View.VISIBLE : View.GONE);
		txt_before_get_captcha.setVisibility(s == 0 ? View.VISIBLE : View.GONE);
		edit_code.setVisibility(s == 1 ? View.VISIBLE : View.GONE);
		edit_password.setVisibility(s == 2 ? View.VISIBLE : View.GONE);
		edit_confirm_password.setVisibility(s == 2 ? View.VISIBLE : View.GONE);
		txt_login_next.setText(s == 0 ? "获取验证码" : s == 1 ? "验证" : "注册");
	}

	/**
	 * Posts phoneNo and password as a UTF-8 form; the network call runs off the main thread and
	 * only a message goes back to the handler.
	 */
	private void register(String password) {
		final String urlPath = Port.BaseUrl + "user/interface/register";
		final HttpClient httpClient = new DefaultHttpClient();
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phoneNo", phoneNo));
		params.add(new BasicNameValuePair("password", password));
		new Thread() {
			@Override
			public void run() {
				HttpPost post = new HttpPost(urlPath);
				try {
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(post);
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						String result = EntityUtils.toString(entity);
						Message msg = handler.obtainMessage();
						// Any non-empty body counts as success.
						msg.what = result.equals("") ? 1 : 2;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// On an exception or a missing entity no message is sent, so the screen stays
					// on the password step.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
