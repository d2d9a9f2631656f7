/*
 * Lists the merchants held in the application object and fills in each one's distance from the
 * current location. A background thread walks the list, sends one geocode request per merchant
 * with a city and address, and then spins until onGetGeoCodeResult writes the distance, refreshes
 * the adapter and reopens the gate. The index i and threadFlag are the state shared by the thread
 * and that callback, so only one request is outstanding at a time. onDestroy stops the loop and
 * destroys the geocoder.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.obbetor.robber.adapter.ShopsAdapter;
import com.obbetor.robber.bean.MerchantInfo;

import java.util.List;

public class BranchActivity extends Activity implements OnGetGeoCoderResultListener{

	private ListView lv_shops;
	private ShopsAdapter shopsAdapter;
	
	private ImageView img_back;
	private TextView txt_number_of_shops;
	
	private GeoCoder mSearch = null;	// 搜索模块
	private LocationClient locationClient = null;
	
	private double targetLat;				// 地址的纬度
	private double targetLon;
	private List<MerchantInfo> merchantList;
	
	
	/**
	 * Cleared by the thread after each submission and set again by the callback; volatile so each
	 * side sees the other's write.
	 */
	private volatile boolean threadFlag = true;		// 线程循环标志，当标志为true时，执行
	/**
	 * Also the index of the next merchant to submit; since the thread increments it straight after
	 * submitting, the callback's entry is i-1.
	 */
	private volatile int i = 0;				// i即表示循环的次数
	@Override  
	protected void onCreate(Bundle savedInstanceState)   {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_branch); 
	
		int number = getIntent().getExtras().getInt("sonsNumber");
		txt_number_of_shops = (TextView)findViewById(R.id.txt_number_of_shops);
		txt_number_of_shops.setText(number+"店通用");
		
		MyApplication app = (MyApplication) getApplication();
		merchantList = app.merchants;
		
		initLocation();
		initView();
		// Started last because the thread needs mSearch from initLocation and its callback needs
		// shopsAdapter from initView.
		distanceThread.start();
	}  
	
	private void initView(){
		lv_shops = (ListView)findViewById(R.id.lv_shops);
		shopsAdapter = new ShopsAdapter(this, merchantList);
		lv_shops.setAdapter(shopsAdapter);
		
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
	}
	   
	private void initLocation(){  
		MyApplication application = (MyApplication) getApplication();
		locationClient = application.mLocationClient;
		
		// 开始定位
		locationClient.start();  
		// The callback measures from app.lat and app.lon, read when each result arrives.
		locationClient.requestLocation();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {  
			// 没有找到地址
			merchantList.get(i-1).distance = "缺少必须地址！";
			shopsAdapter.notifyDataSetChanged();
			// 继续处理下一个商家
			threadFlag = true;
			
		} else {  
			// 计算当前位置到商家的距离
			targetLat = result.getLocation().latitude;
			targetLon = result.getLocation().longitude;
			
			MyApplication app = (MyApplication) getApplication();
			double lat = app.lat;
			double lon = app.lon;
			LatLng p1 = new LatLng(lat, lon);
			LatLng p2 = new LatLng(targetLat, targetLon);
			double temp = DistanceUtil.getDistance(p1, p2);
			// Multiplying and dividing by 100.0 cancel, so this rounds to whole metres: 1234.56
			// becomes 1235.0, shown as "1235.0m".
			temp = Math.round(100.0 * temp / 100.0); 
			
			merchantList.get(i-1).distance =  String.valueOf(temp)+"m";	
			
			shopsAdapter.setData(merchantList);
			shopsAdapter.notifyDataSetChanged();
			threadFlag = true;
		}  
	}
	
	 @Override  
	    protected void onDestroy () {  
	        threadFlag = false;
	        distanceThread.interrupt();
	        mSearch.destroy();  
	        super.onDestroy();  

	    }  
	    
	    private Thread distanceThread = new Thread(){

			 boolean flag = true;
			@Override
			public void run() {
				// Ends when every merchant is submitted, the list is empty or the screen is destroyed.
				while(flag && i<merchantList.size() && !isInterrupted()){
					if(threadFlag&&i<merchantList.size()){
					String cityStr = merchantList.get(i).city;
					String addressStr = merchantList.get(i).address;
					// A merchant missing city or address is marked in place without a request, so
					// the gate stays open and the next merchant follows at once.
					if(cityStr!=null&&addressStr!=null){
					mSearch.geocode(new GeoCodeOption().city(  
							cityStr).address(addressStr));
					threadFlag = false;	
					}else{
						merchantList.get(i).distance = "缺少必须地址！";
					}
					i++;
					if(i==merchantList.size()){
						flag = false;
					}
					}

				}
			}
			
		};
}
