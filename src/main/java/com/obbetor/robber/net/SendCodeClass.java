/*
 * Asks AVOSCloud to send an SMS verification code to a phone number and reports by toast whether
 * the request succeeded; sendCode and regist both lead to the same request.
 */
package com.obbetor.robber.net;

import android.content.Context;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.RequestMobileCodeCallback;

/**
 * 请求短信验证码
 */
public class SendCodeClass {
	private Context context;

	public SendCodeClass(Context context) {
		this.context = context;
	}

	// 找回密码
	public void sendCode(String phone) {
		request(phone);
	}

	// 注册、绑定手机
	public void regist(String phone) {
		request(phone);
	}

	private void request(String phone) {
		AVOSCloud.requestSMSCodeInBackground(phone, new RequestMobileCodeCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					Toast.makeText(context, "验证码已发送，请注意查收！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "验证码发送失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
