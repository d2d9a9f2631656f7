/* Stand-in for the AVOSCloud SDK: an error of the SMS code service. */
package com.avos.avoscloud;

public class AVException extends Exception {
	private final int code;

	public AVException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
