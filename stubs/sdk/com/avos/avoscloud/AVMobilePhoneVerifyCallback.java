/* Stand-in for the AVOSCloud SDK: called on the main thread when a code is checked. */
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
	public abstract void done(AVException e);
}
