/*
 * Holds process-wide state that activities reach by casting getApplication(): the login flag and
 * current user, cached lists, share text, reminder settings and the last known location. onCreate
 * initializes the cloud service, then builds the Baidu LocationClient with its listener and
 * options. Finally it fills the year, month and day string arrays.
 */
package com.obbetor.robber;

import android.app.Application;
import android.util.SparseArray;

import com.avos.avoscloud.AVOSCloud;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.obbetor.robber.bean.MerchantInfo;
import com.obbetor.robber.bean.MessageDetail;
import com.obbetor.robber.bean.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyApplication extends Application {
	public boolean haveLogin = false;
	public User user = new User();
	public List<MessageDetail> messageList = new ArrayList<MessageDetail>();
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Both stay 0 until the first non-null location arrives. canOpen tells readers whether they
	 * hold a real fix.
	 */
	public double lat = 0, lon = 0;
	public boolean canOpen = false;// 是否已获取到定位
	public SparseArray<String> urlArray = new SparseArray<String>();
	public ArrayList<MerchantInfo> merchants = new ArrayList<MerchantInfo>();
	public ArrayList<String> picUrls = new ArrayList<String>(),
			picContent = new ArrayList<String>();
	public String picUrlForShare = "", textForShare = "",time;
	public int[] intTimeInterval = null;
	public boolean needRemind, needRemind2;
	public int needCloseIntervalNo = -1, needOpenIntervalNo = -1;
	public String[] years, months, days;

	public void onCreate() {
		super.onCreate();
		/**
		 * 云服务初始化
		 */
		AVOSCloud.initialize(this, "YOUR_AVOS_APP_ID",
				"YOUR_AVOS_APP_KEY");
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		// The listener is registered before the options are set. lat and lon are filled only when
		// the client delivers locations.
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		SDKInitializer.initialize(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// "bd09ll" requests Baidu BD-09 latitude and longitude, so lat and lon hold coordinates in
		// that system.
		option.setCoorType("bd09ll");
		option.setProdName("LocationRob");
		mLocationClient.setLocOption(option);
		initTime();
	}

	private class MyLocationListener implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {
			// A null location leaves the previous coordinates and canOpen unchanged.
			if (location != null) {
				lat = location.getLatitude(); // 纬度
				lon = location.getLongitude(); // 经度
				canOpen = true;
			}
		}
	}
	
	/**
	 * Builds three lists: years from 1900 to the current year, and the numbers from 1 up to the
	 * current month and day. For example, if "yy" gives 24, "MM" 3 and "dd" 15, years holds the
	 * 125 entries "1900" to "2024", months holds "1" to "3" and days holds "1" to "15". The year
	 * is formed by adding 2000 to the two-digit value.
	 */
	private void initTime() {
		SimpleDateFormat formatter = new SimpleDateFormat ("yy", Locale.CHINA);
		int currentYear = Integer.valueOf(formatter.format(new Date()));
		SimpleDateFormat formatter2 = new SimpleDateFormat ("MM", Locale.CHINA);
		int currentMonths = Integer.valueOf(formatter2.format(new Date()));
		SimpleDateFormat formatter3 = new SimpleDateFormat ("dd", Locale.CHINA);
		int currentDays = Integer.valueOf(formatter3.format(new Date()));
		// A length of currentYear+101 matches the loop, whose indexes run from 0 to
		// (currentYear+2000)-1900.
		years = new String[currentYear+101];
		months = new String[currentMonths];
		days = new String[currentDays];
		for(int i=1900;i<=currentYear+2000;i++){
			years[i-1900]=String.valueOf(i);
		}
		for(int i=1;i<=currentMonths;i++){
			months[i-1]=String.valueOf(i);
		}
		for(int i=1;i<=currentDays;i++){
			days[i-1]=String.valueOf(i);
		}
	}
}
