/* Stand-in for the AVOSCloud SDK: called on the main thread when a code is sent. */
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
	public abstract void done(AVException e);
}
