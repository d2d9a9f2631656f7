/*
 * Lets the signed-in user change their password. The confirm tap checks the old password against
 * the cached app.user.password, requires a new password of 6 to 31 characters typed the same
 * twice, then posts userId and the new password to the modify endpoint on a background thread. The
 * worker reports back through the handler with code 16 for failure or 17 for success, and on 17
 * the handler copies the password field into app.user and closes the screen. The password field is
 * written in onClick before the request starts and read by the handler later, so nothing may
 * change it in between.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * @description 用户修改密码
 *
 */
public class PasswordActivity extends Activity implements View.OnClickListener {

	private EditText edit_old_password;
	private EditText edit_new_password;
	private EditText edit_new_again;
	private TextView txt_OK;
	private HttpClient httpClient;
	private ImageView img_back;
	private MyApplication app;
	private String urlPath;
	/**
	 * Created on the main thread, so handleMessage runs there and may show toasts and finish the
	 * activity; the worker thread only posts codes 16 or 17.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 16) {
				Toast.makeText(PasswordActivity.this, "修改失败！", Toast.LENGTH_LONG).show();
			} else if (msg.what == 17) {
				Toast.makeText(PasswordActivity.this, "修改成功！", Toast.LENGTH_LONG).show();
				// Updates the cached credential only after a reported success, so the next
				// old-password check in onClick compares against the new value.
				app.user.password = password;
				finish();
			}
		}
	};
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		app = (MyApplication) getApplication();
		initview();
	}

	private void initview() {
		edit_old_password = (EditText) findViewById(R.id.edit_old_password);
		edit_new_password = (EditText) findViewById(R.id.edit_new_password);
		edit_new_again = (EditText) findViewById(R.id.edit_new_again);
		txt_OK = (TextView) findViewById(R.id.txt_OK);
		img_back = (ImageView) findViewById(R.id.img_back);
		txt_OK.setOnClickListener(this);
		img_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.img_back == id) {
			finish();
		} else if (R.id.txt_OK == id) {
			// The old password is checked only against the locally cached copy; the server is not
			// asked.
			if (!edit_old_password.getText().toString().equals(app.user.password)) {
				Toast.makeText(PasswordActivity.this, "原密码有误！", Toast.LENGTH_LONG).show();
			} else {
				password = edit_new_password.getText().toString();
				// Both bounds are strict, so lengths 6 through 31 pass; for example "abcde" (5)
				// and a 32-character string both reach the length toast.
				if (password.length() > 5 && password.length() < 32) {
					if (!edit_new_again.getText().toString().equals(password)) {
						Toast.makeText(PasswordActivity.this, "新密码设置不正确！", Toast.LENGTH_LONG).show();
					} else {
						resetPassword();
					}
				} else {
					Toast.makeText(PasswordActivity.this, "新密码设置长度不正确！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	//修改密码
	private void resetPassword() {
		urlPath = Port.BaseUrl + "user/interface/modify";
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(app.user.userId)));
		params.add(new BasicNameValuePair("password", password));
		// A fresh client is built per request and read by the anonymous thread through the field.
		httpClient = new DefaultHttpClient();
		new Thread() {
			public void run() {
				HttpPost post = new HttpPost(urlPath);
				HttpResponse httpResponse;
				try {
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					httpResponse = httpClient.execute(post);
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						String result = EntityUtils.toString(entity);
						// Only an empty body counts as failure; any non-empty body, whatever it
						// says, is reported as success.
						if (result.equals("")) {
							Message msg = handler.obtainMessage();
							msg.what = 16;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 17;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while encoding, sending or reading is reported as failure code
					// 16.
					handler.sendEmptyMessage(16);
				}
			};
		}.start();
	}
}
