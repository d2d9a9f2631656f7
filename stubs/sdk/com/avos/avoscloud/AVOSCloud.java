/*
 * Stand-in for the AVOSCloud SMS code service: it makes a random six-digit code per phone,
 * "sends" it to the device log (tag SMS, which a run reads as that phone's inbox) and verifies it.
 * Callbacks come on the main thread.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AVOSCloud {
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	/**
	 * In this stub initialize ignores the app id and key. The AVOSCloud SDK needs them before any
	 * other call.
	 */
	public static void initialize(Context context, String appId, String appKey) {
	}

	public static void requestSMSCodeInBackground(String phone, final RequestMobileCodeCallback callback) {
		String code = String.format("%06d", random.nextInt(1000000));
		synchronized (codes) {
			codes.put(phone, code);
		}
		Log.i("SMS", phone + ":" + code);
		post(new Runnable() {
			public void run() {
				callback.done(null);
			}
		});
	}

	public static void verifySMSCodeInBackground(String code, String phone,
			final AVMobilePhoneVerifyCallback callback) {
		final boolean right;
		synchronized (codes) {
			right = code != null && code.equals(codes.get(phone));
			if (right)
				codes.remove(phone);
		}
		post(new Runnable() {
			public void run() {
				callback.done(right ? null : new AVException(603, "Invalid SMS code."));
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
