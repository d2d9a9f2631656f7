/*
 * Shows the day's buying time slots as a horizontal strip, loads the goods for the selected slot
 * and the user's city, and runs a countdown for a running slot. Background threads do the network
 * and waiting work and hand results to the main-thread handler as numbered messages. getWebTime
 * parses the slots and sends message 8, which builds the strip and picks the current slot.
 * getCityThread reverse-geocodes the application's location, and GoodsInfoThread waits for both
 * results before sending message 1 to load goods. Broadcasts with the three action constants then
 * refresh goods or mark slots as started or finished.
 */
package com.obbetor.robber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obbetor.robber.adapter.MainActivityAdapter;
import com.obbetor.robber.bean.GoodsItem;
import com.obbetor.robber.myview.TimeView;
import com.obbetor.robber.net.Port;
import com.obbetor.robber.service.RemindService;
import com.obbetor.robber.util.OtherUtillity;
import com.obbetor.robber.util.TimeUtillity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnGetGeoCoderResultListener {

	/**
	 * Copied from the application once a location is available, then used as the reverse-geocode
	 * point.
	 */
	private double lon;
	private double lat;
	/**
	 * Time of the last back press. A second press within 2000 ms finishes the activity.
	 */
	private long exitTime = 0;

	private TextView txt_city;
	private LinearLayout linear_time, linear_more;
	private LinearLayout linear_my;
	private LinearLayout linear_search;
	private TextView txt_remind;
	private TimeView txt_time0;
	private TextView txt_time_before_end;
	/**
	 * Parallel to the slot arrays: entry i belongs to slot i. They are allocated in getWebTime
	 * with the same length and filled in initIntervalView.
	 */
	private ImageView[] intervalTriangles;
	private TextView[] intervalViews;
	private HorizontalScrollView mainScrollView;
	private MainActivityAdapter adapter;
	private ListView lv_main;
	/**
	 * The same list object is handed to each adapter, and onItemClick indexes it by position, so
	 * it is only replaced on the UI thread by message 2.
	 */
	private List<GoodsItem> goodsList = new ArrayList<GoodsItem>();
	private ProgressDialog myDialog;
	/**
	 * Empty means the city is unknown, and getGoodsInfo does nothing while it is empty.
	 */
	private String city = "";
	private String date = "";
	/**
	 * Start strings as "HH:mm", sent to the server as the slot key.
	 */
	private String[] stringTimeInterval = null;
	/**
	 * Labels shown in the strip. Without a label they equal the start string.
	 */
	private String[] nameTimeInterval = null;
	/**
	 * Start minute of each slot. Slots belonging to yesterday are shifted below zero, for example
	 * "23:00" with one yesterday slot gives 1380 - 1440 = -60.
	 */
	private int[] intTimeInterval = null;
	/**
	 * Index of the selected slot, or -1 when none is selected. Callers check it before
	 * getGoodsInfo reads stringTimeInterval with it.
	 */
	private int goodsIntervalNo = -1;
	// 当前选中时间段的状态
	// -1表示该时间段已过期; 0表示该时间段正在进行; 1表示该时间段尚未开始
	private int timeIntervalState = 0;

	/**
	 * Number of leading slots in the server list that belong to the previous day.
	 */
	private int yesterdayCount = 0;

	/**
	 * Loop flags for the three polling threads. onDestroy clears them so each loop ends at its
	 * next check.
	 */
	private boolean nextThreadFlag = true;
	private LocationClient locationClient = null;
	private CountTime ct = null;
	private GeoCoder mSearch = null;
	private boolean cityThreadFlag = true;
	private boolean GoodInfoThreadFlag = true;
	/**
	 * Set by the network thread and the geocoder callback. GoodsInfoThread waits until both are
	 * true, and most navigation buttons stay disabled until afterGetTime is set.
	 */
	private boolean afterGetTime = false;
	private boolean afterGetCity = false;
	/**
	 * Last response of the slot request. noActive uses null here to tell "no network data" from
	 * "no slots found".
	 */
	private HttpResponse testResponse = null;
	public static final String FLASH = "com.obbetor.robber.flash";
	public static final String START_NEXT = "com.obbetor.robber.start_next";
	public static final String FINISH_CURRENT = "com.obbetor.robber.finish_current";
	/**
	 * Written on a background thread in getSuccessList and read by handler case 7.
	 */
	private ArrayList<String> successList = new ArrayList<String>();


	/**
	 * Registered in onCreate and unregistered in onDestroy. FLASH reloads goods, START_NEXT marks
	 * a slot as running and selects it, and FINISH_CURRENT marks it expired.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (FLASH.equals(action)) {				
				if (goodsIntervalNo != -1)
					getGoodsInfo();
			} else if (START_NEXT.equals(action)) {
				// The default -1 is rejected by isShownInterval, as is any index arriving before
				// the strip exists.
				int open = intent.getIntExtra("open", -1);
				if (!isShownInterval(open))
					return;
				String string = nameTimeInterval[open] + "\n"
				+ "正在疯抢";
		        intervalViews[open].setText(string);		        
		        intervalViews[open].setBackgroundResource(R.color.red);
		        intervalTriangles[open].setImageResource(R.drawable.red_triangle);
				// open is incremented and then indexed minus one, so the click lands on the
				// interval that just opened and selects it, the last one included.
				if(open< intTimeInterval.length){
					open = open+1;
					intervalViews[open-1].performClick();
				}
			} else if (FINISH_CURRENT.equals(action)) {
				int close = intent.getIntExtra("close", -1);
				if (!isShownInterval(close))
					return;
				String string = nameTimeInterval[close] + "\n" + "已过期";
				intervalViews[close].setText(string);
				intervalViews[close].setBackgroundResource(R.color.black);
				intervalTriangles[close].setImageResource(R.drawable.black_triangle);
				//获取中奖结果				
				MyApplication app = (MyApplication) getApplication();
				// getSuccessList sends app.user.userId, so it is only called after login.
				if( app.haveLogin ){	
					getSuccessList(close);
				}
			}
		}

	};

	/**
	 * True only when every slot array exists, the index is within the range of each one, and the
	 * view slots are filled. Before initIntervalView runs, the view entries are still null, so the
	 * result is false.
	 */
	private boolean isShownInterval(int index) {
		return intTimeInterval != null && stringTimeInterval != null
				&& intervalViews != null && intervalTriangles != null
				&& index >= 0 && index < intTimeInterval.length
				&& index < stringTimeInterval.length
				&& index < intervalViews.length && index < intervalTriangles.length
				&& intervalViews[index] != null && intervalTriangles[index] != null;
	}

	// 获取位置线程
	private Thread getCityThread = new Thread() {
		public void run() {
			// Spins without sleeping until app.canOpen is set, then issues one reverse-geocode
			// request. The answer arrives in onGetReverseGeoCodeResult.
			while (cityThreadFlag) {
				MyApplication app = ((MyApplication) getApplication());
				if (app.canOpen) {
					lat = app.lat;
					lon = app.lon;
					System.out.println("lat" + lat + "lon" + lon);
					LatLng ptCenter = new LatLng(lat, lon);
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ptCenter));
					cityThreadFlag = false;
				}
			}
		}
	};

	// 获取活动物品信息线程
	private Thread GoodsInfoThread = new Thread() {
		@Override
		public void run() {
			try {
				// Polls every 500 ms and sends message 1 once both results are in. After that it
				// scrolls to the selected slot and, 2 s later, starts nextThread.
				while (GoodInfoThreadFlag) {
					if (afterGetTime && afterGetCity) {						
						sleep(100);
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
						GoodInfoThreadFlag = false;
					}
					sleep(500);
				}
				sleep(1000);						
				Display display = getWindow().getWindowManager()
						.getDefaultDisplay();
				DisplayMetrics outMetrics = new DisplayMetrics();
				display.getMetrics(outMetrics);
				int widthOfTimeText = outMetrics.widthPixels;
				// With more than five slots each cell is a fifth of the screen wide, so this puts
				// the selected cell at the right edge. For example, width 1080 and slot 6 give
				// scrollTo(432), which shows cells 2 to 6.
				if (stringTimeInterval != null && stringTimeInterval.length > 5){
					if (goodsIntervalNo != -1) {
						//在屏幕上自动定位到选中活动的位置
						mainScrollView.scrollTo((goodsIntervalNo - 4)* widthOfTimeText / 5, 0);						
					}
				}
				sleep(2000);
				nextThread.start();
			} catch (Exception e) {

			}
		}
	};

	// 判断下一个活动开始的线程
	private Thread nextThread = new Thread() {
		@Override
		public void run() {
			try { 
				// Waits a minute first. After that, each pass that sees getCurrentMinTime() equal
				// to 0 refetches the slots and sends message 1 three seconds later. The refetch
				// repeats while that value stays 0.
				sleep(60000);						
				while (nextThreadFlag) {					
						if (TimeUtillity.getCurrentMinTime() == 0) {
							getWebTime();
							sleep(3000);
							Message message = handler.obtainMessage();
							message.what = 1;
							handler.sendMessage(message);
					}
				}
			} catch (Exception e) {

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Restores the reminder flags under the same keys that onDestroy writes.
		MyApplication app = (MyApplication) getApplication();
		SharedPreferences sp = getSharedPreferences("remind",
				MODE_PRIVATE);
		app.needRemind = sp.getBoolean("needRemind", false);
		app.needRemind2 = sp.getBoolean("needRemind2", false);

		Intent RemindServiceIntent = new Intent(this, RemindService.class);
		// BIND_AUTO_CREATE keeps RemindService running while it is bound. The connection callbacks
		// do nothing.
		bindService(RemindServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);

		// Views are looked up first because the handler messages and the geocoder callback write
		// to them. initLocation creates mSearch before getCityThread can use it.
		initView();		
		initLocation();
		getWebTime();
		GoodsInfoThread.start();
		getCityThread.start();

		myDialog = ProgressDialog.show(MainActivity.this, "正在连接服务器",
				"连接中,请稍后......", true, true);// 点击进度条外部取消进度条
	
		// Listens for the three actions handled by mReceiver.
		IntentFilter filter =new IntentFilter();
		filter.addAction(FLASH);		
		filter.addAction(START_NEXT);	
		filter.addAction(FINISH_CURRENT);	
		registerReceiver(mReceiver, filter);
		
	}

	private void initLocation() {
		// Uses the location client shared through the application. getCityThread reads the
		// resulting coordinates from the application.
		locationClient = ((MyApplication) getApplication()).mLocationClient;
		locationClient.start();
		locationClient.requestLocation();

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	private void initView() {
		mainScrollView = (HorizontalScrollView) findViewById(R.id.mainScrollView);
		// Child 0 of this layout is the permanent first time box. Later rebuilds remove children
		// only from index 1 on.
		linear_time = (LinearLayout) findViewById(R.id.la);
		// 第一个时间框
		txt_time0 = (TimeView) findViewById(R.id.txt_end_time);
		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_time_before_end = (TextView) findViewById(R.id.txt_time_before_end);

		linear_my = (LinearLayout) findViewById(R.id.linear_my);
		linear_search = (LinearLayout) findViewById(R.id.linear_search);
		linear_more = (LinearLayout) findViewById(R.id.linear_more);

		txt_city.setOnClickListener(this);
		// Enabled again by handler message 1 or by a failed geocode.
		txt_city.setClickable(false);//在定位信号不准确时 禁止修改城市按钮
		linear_my.setOnClickListener(this);
		linear_search.setOnClickListener(this);
		linear_more.setOnClickListener(this);

		lv_main = (ListView) findViewById(R.id.lv_main);
		lv_main.setOnItemClickListener(this);
		txt_remind = (TextView) findViewById(R.id.txt_remind);
		txt_remind.setOnClickListener(this);
	}

	/**
	 * 显示物品
	 */
	private void showListView() {
		SparseArray<String> urlArray = ((MyApplication) getApplication()).urlArray;
		adapter = new MainActivityAdapter(this, goodsList, urlArray, timeIntervalState);
		lv_main.setAdapter(adapter);
		
	}

	// 获取当天的活动时间段
	private void getWebTime() {

		// Runs a GET on a new thread. An empty body or "null" leads to message 3. Otherwise the
		// JSON fields timeInterval, date and yesterdayCount are read.
		final String urlPath = Port.BaseUrl + "timeInterval/findCurrent";
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();

		getWebTimeThread = new Thread() {

			@Override
			public void run() {
				HttpGet get = new HttpGet(urlPath);				
				try {
					testResponse = httpClient.execute(get);

					// Repeats the request every 200 ms while no response has come back.
					while (testResponse == null) {
						sleep(200);
						testResponse = httpClient.execute(get);
					}
					HttpEntity entity = testResponse.getEntity();
					if (entity != null) {
						String result = EntityUtils.toString(entity);
						System.out.println(result);
						if (result.equals("") || result.equals("null")
								|| result == null) {
							Message m = handler.obtainMessage();
							m.what = 3;
							handler.sendMessage(m);
							afterGetTime = true;
							return;
						}

						JSONObject json = new JSONObject(result);

						String interval = json.getString("timeInterval");
						date = json.getString("date");
						// Called before message 8 is sent, so the handler's time checks run after
						// this initialisation.
						TimeUtillity.initTime(date);
						yesterdayCount = json.getInt("yesterdayCount");

						if (!interval.equals("")) {
							// Entries are comma-separated as "HH:mm" or "HH:mm_label". For
							// example, "09:00_早场,14:00" gives labels [早场, 14:00], start strings
							// [09:00, 14:00] and minutes [540, 840].
							String temp[] = interval.split(",");
							nameTimeInterval = new String[temp.length];
							stringTimeInterval = new String[temp.length];
							intTimeInterval = new int[temp.length];
							intervalViews = new TextView[temp.length];
							intervalTriangles = new ImageView[temp.length];
							for (int i = 0; i < temp.length; i++) {
								String[] unit = temp[i].split("_");
								if (unit.length == 1)
									nameTimeInterval[i] = unit[0];
								else
									nameTimeInterval[i] = unit[1];
								stringTimeInterval[i] = unit[0];
							}
							// Only the first yesterdayCount slots are moved back by 1440 minutes.
							// The counter is a copy, so the field keeps its value.
							int tempYesterdayCount = yesterdayCount;
							for (int i = 0; i < intTimeInterval.length; i++) {
								String[] t = stringTimeInterval[i].split(":");
								intTimeInterval[i] = Integer.valueOf(t[0]) * 60
										+ Integer.valueOf(t[1]);
								if (tempYesterdayCount > 0) {
									intTimeInterval[i] = intTimeInterval[i] - 1440;
									tempYesterdayCount --;
								}
							}
							// All arrays are filled before message 8, so the handler sees complete
							// data.
							afterGetTime = true;
							Message m = handler.obtainMessage();
							m.what = 8;
							handler.sendMessage(m);
						} else {
							Message m = handler.obtainMessage();
							m.what = 3;
							handler.sendMessage(m);
							afterGetTime = true;
							return;
						}
					}

				} catch (Exception e) {
					// 无法连接服务器
					handler.sendEmptyMessage(3);
				}

			}
		};
		getWebTimeThread.start(); 
	}

	/**
	 * 时间段初始化
	 */
	@SuppressLint("ResourceAsColor")
	private void initIntervalView() {

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		int widthOfTimeText;
		// With more than five slots each cell gets a fifth of the screen and the strip scrolls.
		// Otherwise the slots share the full width, for example 1080 / 3 = 360 px each.
		if (stringTimeInterval.length > 5 )
			widthOfTimeText = outMetrics.widthPixels / 5 ;
		else
			widthOfTimeText = outMetrics.widthPixels / stringTimeInterval.length;
		// One LayoutParams object, taken from the first box, is given to every cell, so all cells
		// share this width.
		ViewGroup.LayoutParams lp = txt_time0.getLayoutParams();
		lp.width = widthOfTimeText;
		// 移除上一次的时间段，保留第一个时间框
		linear_time.removeViews(1, linear_time.getChildCount() - 1);

		int currentTime = TimeUtillity.getCurrentMinTime();
		for (int i = 0; i < intTimeInterval.length; i++) {
			TimeView v = new TimeView(this);
			TextView tet_content = (TextView) v
					.findViewById(R.id.tet_content);
			ImageView img = (ImageView)v.findViewById(R.id.triangle);
			// The slot index is stored as the view id, and the click listener reads it back with
			// getId.
			tet_content.setId(i);
			intervalViews[i] = tet_content;
			intervalTriangles[i] = img;
			linear_time.addView(v);
			v.setLayoutParams(lp);			
			// Each slot lasts 60 minutes. It is expired from start + 60 on, upcoming before start,
			// and running in between. For start 540, minute 599 is running and minute 600 is
			// expired.
			if (currentTime >= intTimeInterval[i] + 60) {
				String string = nameTimeInterval[i] + "\n" + "已过期";
				intervalViews[i].setText(string);				
		        intervalViews[i].setBackgroundResource(R.color.black);
		        intervalViews[i].setGravity(Gravity.CENTER);
		        intervalTriangles[i].setImageResource(R.drawable.black_triangle);
			}			
			else if (currentTime < intTimeInterval[i]){
				String string = nameTimeInterval[i] + "\n" + "即将开抢";
				intervalViews[i].setText(string);
		        intervalViews[i].setBackgroundResource(R.color.black);
		        intervalViews[i].setGravity(Gravity.CENTER);
		        intervalTriangles[i].setImageResource(R.drawable.black_triangle);
			}				
			else{
				String string = nameTimeInterval[i] + "\n" + "正在疯抢";
				intervalViews[i].setText(string);		        
				intervalViews[i].setBackgroundResource(R.color.red);
		        intervalViews[i].setGravity(Gravity.CENTER);
		        intervalTriangles[i].setImageResource(R.drawable.red_triangle);
			}
			 
			intervalViews[i].setClickable(true);
			intervalViews[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (OtherUtillity.canClick()) {		
						int tempIntervalNo = v.getId();
						// Compares the slot start with now - 60. It is expired below that,
						// upcoming above now, and running otherwise. A start exactly equal to now
						// - 60 counts as running.
						int temp = TimeUtillity.getCurrentMinTime() - 60;
						if (ct != null)
							ct.cancel();
						if(goodsIntervalNo>=0){
							intervalTriangles[goodsIntervalNo].setVisibility(View.INVISIBLE);
						}
						intervalTriangles[tempIntervalNo].setVisibility(View.VISIBLE);
						if (intTimeInterval[tempIntervalNo] < temp) {
							timeIntervalState = -1;
							txt_time_before_end.setText("00:00:00");
						} else if (intTimeInterval[tempIntervalNo] > temp + 60) {
							timeIntervalState = 1;
							txt_time_before_end.setText("00:00:00");
						} else {
							timeIntervalState = 0;
							// Milliseconds left until start + 60. For start 540 at 570 min 15 s:
							// (30 * 60 - 15) * 1000 = 1,785,000.
							long countTime = ((intTimeInterval[tempIntervalNo] + 60 - TimeUtillity
									.getCurrentMinTime()) * 60 - TimeUtillity
									.getCurrentSecond()) * 1000;
							ct = new CountTime(countTime, 1000);
							ct.start();
						}
						// Set before getGoodsInfo, which reads stringTimeInterval at this index.
						goodsIntervalNo = tempIntervalNo;
						getGoodsInfo();
					}
				}
			});
		}
	}

	/**
	 * 未获取到时间段时
	 */
	private void noActive() {

		// Replaces the strip with one full-width black cell showing a message.
		// AbsoluteSizeSpan(30) sets the text size in pixels.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		int widthOfTimeText = outMetrics.widthPixels;
		ViewGroup.LayoutParams lp = txt_time0.getLayoutParams();
		lp.width = widthOfTimeText;
		TextView tv = new TextView(this);
		linear_time.removeViews(1, linear_time.getChildCount() - 1);
		linear_time.addView(tv);
		tv.setLayoutParams(lp);
        tv.setBackgroundResource(R.color.black);
        String string;
		if (testResponse == null)
			string = "无法获取网络数据！";
			else
			string = "未找到抢到活动！";
			SpannableString builder = new SpannableString(string);
	        builder.setSpan(new AbsoluteSizeSpan(30), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(builder);
		tv.setGravity(Gravity.CENTER);
	}

	/**
	 * 获取物品信息
	 */
	private void getGoodsInfo() {
		// Does nothing while the city is unknown. Otherwise it posts addr, timeInterval and userId
		// as a UTF-8 form on a new thread, and failures are only printed.
		if(!city.equals("")){
			final String urlPath = Port.BaseUrl
					+ "goods/interface/getCurrGoods";
			final HttpClient httpClient = new DefaultHttpClient();	
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("addr", city));
			//传入时间字符串
			params.add(new BasicNameValuePair("timeInterval", stringTimeInterval[goodsIntervalNo]));//传入字符串参数
			MyApplication app = (MyApplication)getApplication();
			params.add(new BasicNameValuePair("userId",String.valueOf(app.user.userId))); //传入userId	
			System.out.println(String.valueOf(app.user.userId));

			new Thread() {
				@Override
				public void run() {
					HttpPost post = new HttpPost(urlPath);					
					try {
						post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));					
						HttpResponse httpResponse = httpClient.execute(post);					
						HttpEntity entity = httpResponse.getEntity();
						if (entity != null) {
							String result = EntityUtils.toString(entity);
							System.out.println(result);											
							JSONArray array = new JSONArray(result);
							// The goods are read on this background thread. Message 2 then
							// refills the list and builds a new adapter on the UI thread.
							List<GoodsItem> loaded = new ArrayList<GoodsItem>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.optJSONObject(i);
								GoodsItem goods = new GoodsItem();
								goods.fromJSON(json);												
								loaded.add(goods);									
							}
							Message m = handler.obtainMessage();
							m.what = 2;
							m.obj = loaded;
							handler.sendMessage(m);
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	

	@Override
	public void onClick(View v) {
		// Navigation buttons other than the reminder wait for afterGetTime. Request codes are 0
		// for the city, 1 for login and 2 for reminders. onActivityResult handles only 0 and 1.
		switch (v.getId()) {
		case R.id.txt_city:
			if(afterGetTime){
				Intent intent = new Intent(this, SelectCityActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("city", city);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
			else
				Toast.makeText(this, "未获取网络信号", Toast.LENGTH_SHORT).show();
			break;
		case R.id.txt_remind:
			Intent intent = new Intent(this, dialog_remindActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.linear_search:
			if(afterGetTime){
				intent = new Intent(this, SearchActivity.class);
				startActivity(intent);
			}
			else
				Toast.makeText(this, "未获取网络信号", Toast.LENGTH_SHORT).show();
			break;
		case R.id.linear_my:
			if(afterGetTime){
				MyApplication app = (MyApplication) getApplication();
				// Without a login this opens LoginActivity. A result of 1 makes onActivityResult
				// click this button again, which then opens MyActivity.
				if(!app.haveLogin){
					intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, 1);
					
				}else{					
					intent = new Intent(this, MyActivity.class);
					startActivity(intent);
				} 
			}
			else
				Toast.makeText(this, "未获取网络信号", Toast.LENGTH_SHORT).show();
			break;
		case R.id.linear_more:
			if(afterGetTime){
				intent = new Intent(this, MoreActivity.class);
				startActivity(intent);			
			}
			else
				Toast.makeText(this, "未获取网络信号", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}

	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, RobDetailActivity.class);
		Bundle bundle = new Bundle();
		// The position indexes goodsList, the same list the current adapter shows.
		bundle.putInt("goodsIds", goodsList.get(position).goodsId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 地址信息接收结果
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		// On failure the city button becomes clickable so the user can pick a city. afterGetCity
		// stays false, so GoodsInfoThread keeps waiting.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			txt_city.setText("手动选择城市");
			txt_city.setClickable(true);
			Toast.makeText(MainActivity.this, "定位失败，请手动选择城市！", Toast.LENGTH_SHORT)
						.show();
		} else {
			city = result.getAddressDetail().city;
			if (city != null) {
				// This releases GoodsInfoThread once afterGetTime is also set.
				afterGetCity = true;
				txt_city.setText(city);				
			} else {
				city = "";
				txt_city.setText("手动选择城市");
				txt_city.setClickable(true);
				Toast.makeText(this, "定位失败，请手动选择城市！", Toast.LENGTH_SHORT)
						.show();
			}
		}
		
	}

	// 经纬度信息接收结果
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	// 检查时间是在哪个时间段
	private void checkInterval() {

		// The caller runs this only while now is before the end of the last slot, so the loop
		// stops inside the array. It finds the first slot that has not finished.
		int currentTime = TimeUtillity.getCurrentMinTime();
		int i = 0;
		while (currentTime >= intTimeInterval[i] + 60) {
			i++;
		}
		goodsIntervalNo = i;
		// Only the upcoming case is written here. Otherwise timeIntervalState keeps its current
		// value, which is 0 on the first run.
		if (currentTime < intTimeInterval[i]) {
			timeIntervalState = 1;
		}
		int needCloseIntervalNo = i;
		// Finds the first slot that has not started yet. For starts [540, 840] at minute 700,
		// close is 1 and open is 1, with state 1. At minute 850, open becomes 2, the array length.
		for (i = 0; i < intTimeInterval.length; i++)
		{
			if (currentTime >= intTimeInterval[i]) continue;
			else break;
		}
		int needOpenIntervalNo = i;
		MyApplication app = ((MyApplication)getApplication());
		// These values are handed over through the application object before the broadcast, so the
		// receiver of com.obbetor.action_for_init can read them.
		app.intTimeInterval = intTimeInterval;
		app.needCloseIntervalNo = needCloseIntervalNo;
		app.needOpenIntervalNo = needOpenIntervalNo;
		Intent intent = new Intent();        
		intent.setAction(RemindService.ACTION_FOR_INIT);        
		sendBroadcast(intent);       
	}
	
	//获取中奖结果
	private void getSuccessList(final int close){		
		MyApplication app = (MyApplication) getApplication();
		// The slot start and the userId go in the query string. Each order becomes one line that
		// uses the first 19 characters of "dt".
		final String urlPath = Port.BaseUrl + "orders/interface/getRobberedListByUserId?timeInterval=" +stringTimeInterval[close]
				+"&userId="+app.user.userId;
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();	

		new Thread() {
			@Override
			public void run() {
				HttpGet get = new HttpGet(urlPath);					
				try {
					HttpResponse httpResponse = httpClient.execute(get);					
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						String result = EntityUtils.toString(entity);
						System.out.println(result);
						if (result.equals("") || result.equals("null")
								|| result == null) {
							return;
						}						
						JSONArray array = new JSONArray(result);						
						// The list is cleared and refilled on this thread, and one message 7
						// follows. An empty or "null" body returns without a message.
						successList.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							String goodsName = json.getString("goodsName");
							String orderTime = json.getString("dt").substring(0, 19);
							String success = "您于"+ orderTime + "抢到"+ goodsName +"一份！";
							successList.add(success);
						}
						// Sent once, after the whole list is collected.
						Message m = handler.obtainMessage();
						m.what = 7;
						handler.sendMessage(m);
					}	
				} catch (Exception e) {
					
				}
			}
		}.start();
		
	}
	/**
	 * 上一个界面传值
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-empty city from SelectCityActivity replaces the current one and reloads goods for
		// the selected slot. afterGetCity is not changed here.
		if (requestCode == 0 && resultCode == 0 && data != null && data.getExtras() != null) {
			System.out.println("reach here");
			String temp = data.getExtras().getString("city");
			if(!temp.equals("")){
				city = temp;
				txt_city.setText(city);
				if(goodsIntervalNo != -1)
					getGoodsInfo();		
			}			
		}
		if (requestCode == 1 && resultCode == 1) {
			linear_my.performClick();
		}
	}
	
	// 连续点击返回程序退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press at t shows the toast. A second press at t + 1500 finishes, while one at t +
			// 2500 shows the toast again and resets the time.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// 把提醒设置保存在SharedPreferences中
		MyApplication app = (MyApplication) getApplication();
		// Writes the reminder flags under the keys that onCreate reads.
		SharedPreferences sp = getSharedPreferences("remind",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();  
		editor.putBoolean("needRemind", app.needRemind);   
		editor.putBoolean("needRemind2", app.needRemind2);     
		editor.commit(); 
		
		// Clearing the flags ends the polling loops at their next check. The countdown is
		// cancelled so it stops writing to the view.
		cityThreadFlag = false;
		GoodInfoThreadFlag = false;
		nextThreadFlag = false;
		unbindService(mServiceConnection);
		unregisterReceiver(mReceiver);
		if (ct != null)
			ct.cancel();
		myDialog.dismiss();
	}

	/**
	 * Counts down to the end of a running slot, one tick per second.
	 */
	private class CountTime extends CountDownTimer {
		// 第一个参数是总的毫秒数 第二个参数是每次减少的毫秒数
		public CountTime(long millionFeture, long conutDownInterval) {
			super(millionFeture, conutDownInterval);
		}

		// 结束时调用
		@Override
		public void onFinish() {
			
			txt_time_before_end.setText("00:00:00");
		}

		// 递减的时候调用 参数是剩余的毫秒数
		@Override
		public void onTick(long millionSecond) {
			// Formats the remaining time as "00:mm:ss" with a fixed hour. For example, 1,785,000
			// ms gives 1785 s, which is 29 min 45 s, shown as "00:29:45".
			long second = millionSecond / 1000;
			long minute = second / 60;
			second = second % 60;
			String m;
			String s;
			if (minute > 9)
				m = ":" + minute;
			else
				m = ":0" + minute;
			if (second > 9)
				s = ":" + second;
			else
				s = ":0" + second;
			txt_time_before_end.setText("00" + m + s);
		}
	}

	// 这是Activity和服务的连接
	// 因为暂时用不到故不进行任何操作
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
		}

		public void onServiceDisconnected(ComponentName className) {

		}
	};

	/**
	 * Holds the thread most recently created by getWebTime.
	 */
	private Thread getWebTimeThread;
	/**
	 * Created with the activity on the main thread, so these cases run on the UI thread. 1 means
	 * data is ready, 2 goods are loaded, 3 there are no slots, 7 there are winnings, and 8 the
	 * slots are parsed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:						
				myDialog.dismiss();
				txt_city.setClickable(true);//在定位信号准确时 可修改城市
				if (goodsIntervalNo != -1) {
					getGoodsInfo();
				}
				break;
			case 2:
				goodsList.clear();
				// msg.obj is the list built in getGoodsInfo.
				goodsList.addAll((List<GoodsItem>) msg.obj);
				showListView();
				break;
			case 3:
				noActive();
				break;
			case 7:	            
	            // 发现中奖			
				if(successList.size()!=0){		
					// Joins the lines with newlines and broadcasts them to
					// RemindService.ACTION_FOR_NOTIFY with a title.
					String building = "";
					for(int i = 0; i < successList.size(); i++){
						building += successList.get(i) + "\n";
					}
					Bundle bundle=new Bundle();  
					bundle.putString("title", "您中奖啦！快去我的仓库查看吧！");
					bundle.putString("content",building);
			        Intent intent=new Intent();	        
			        intent.setAction(RemindService.ACTION_FOR_NOTIFY);	        
			        intent.putExtras(bundle);	        
			        sendBroadcast(intent);
				}	            
				break; 
			case 8: // 初始化时间段view										
				initIntervalView();
				// 首先检查时间是否在活动时间范围内，如果处于时间段内，执行抢到活动逻辑
				if (TimeUtillity.getCurrentMinTime() < intTimeInterval[intTimeInterval.length - 1] + 60) {
					checkInterval(); 
					if(goodsIntervalNo != -1)
						intervalTriangles[goodsIntervalNo].setVisibility(View.VISIBLE);
					//计时器
					if (timeIntervalState == 0) {
						// Uses the same formula as the click handler: the time left until the
						// selected slot's start + 60, in milliseconds.
						long countTime = ((intTimeInterval[goodsIntervalNo]
								+ 60 - TimeUtillity.getCurrentMinTime()) * 60 - TimeUtillity
								.getCurrentSecond()) * 1000;
						ct = new CountTime(countTime, 1000);
						ct.start();
					}
					System.out.println("currentIntervalNo--" + goodsIntervalNo);
				}
				break;
			default:
				break;
			}
		};
	};

}
