/*
 * Checks whether a string is an eleven-digit mainland mobile number, returning false for null.
 */
package com.obbetor.robber.util;

/**
 * 手机号码判断
 */
public class PhoneNumberUtility {
	// 11位大陆手机号：1开头，第二位3到9
	public static boolean judgePhoneNums(String phoneNums) {
		return phoneNums != null && phoneNums.matches("1[3-9]\\d{9}");
	}
}
