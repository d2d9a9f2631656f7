/*
 * Keeps one static offset in seconds between a web-supplied timestamp and the device clock, and
 * uses it to report a corrected minute of the day and second of the minute. initTime must run
 * before the getters; until then the offset is zero and they return plain device time.
 */
package com.obbetor.robber.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date time
 * <br>注意这里全部都用24小时制 
 */

public class TimeUtillity {
	/**
	 * After initTime this holds 0 to 86399 seconds, since a negative difference is wrapped forward
	 * by one day.
	 */
	private static int timeGapBySecond;
	// Hour, minute and second are read from positions 11-13, 14-16 and 17-19 of the given timestamp.
	public static void initTime(String currentTimeFromWeb) {	
		Date now = new Date();
		SimpleDateFormat phoneHour = new SimpleDateFormat("HH",
				Locale.CHINA);	
		int phoneHourInt = Integer.valueOf(phoneHour.format(now));

		SimpleDateFormat phoneMin = new SimpleDateFormat("mm", Locale.CHINA);	
		int phoneMinInt = Integer.valueOf(phoneMin.format(now));
		
		SimpleDateFormat phoneSecond = new SimpleDateFormat("ss", Locale.CHINA);	
		int phoneSecondInt = Integer.valueOf(phoneSecond.format(now));
		
		int webHour = Integer.valueOf(currentTimeFromWeb.substring(11,13));
		int webMin = Integer.valueOf(currentTimeFromWeb.substring(14,16));
		int webSecond = Integer.valueOf(currentTimeFromWeb.substring(17,19));
		
		timeGapBySecond = (webHour-phoneHourInt)*3600+(webMin-phoneMinInt)*60+(webSecond-phoneSecondInt);
		// Example: web 00:00:10 against phone 23:59:50 gives -86380, which wraps to 20 seconds.
		if(timeGapBySecond<0) {
			timeGapBySecond = timeGapBySecond +60*60*24;
		}
	}
	
	public static int getCurrentMinTime() {
		Date now = new Date();
		SimpleDateFormat phoneHour = new SimpleDateFormat("HH",
				Locale.CHINA);	
		int phoneHourInt = Integer.valueOf(phoneHour.format(now));

		SimpleDateFormat phoneMin = new SimpleDateFormat("mm", Locale.CHINA);	
		int phoneMinInt = Integer.valueOf(phoneMin.format(now));
		
		SimpleDateFormat phoneSecond = new SimpleDateFormat("ss", Locale.CHINA);	
		int phoneSecondInt = Integer.valueOf(phoneSecond.format(now));
		
		// Each part is at most 86399 seconds, so the sum divided by 60 stays below 2880 minutes
		// and one subtraction of 1440 brings it into the day.
		int res = phoneHourInt*3600+phoneMinInt*60+phoneSecondInt+timeGapBySecond;	
		res = res/60;
		if(res >= 60*24) {
			res = res -60*24;
		}
		return res;
	}
	
	public static int getCurrentSecond() {
		SimpleDateFormat phoneSecond = new SimpleDateFormat("ss", Locale.CHINA);	
		int phoneSecondInt = Integer.valueOf(phoneSecond.format(new Date()));
		
		// The offset's seconds part and the device seconds are each 0 to 59, so the sum is at most
		// 118 and one subtraction of 60 wraps it.
		int res = phoneSecondInt+timeGapBySecond%60;
		if(res >= 60) {
			res = res -60;
		}
		return res;
	}
}
