/*
 * Shows one goods item and lets the user collect it, share it, call the merchant, open branches or
 * the map, and place a rob order. onCreate reads the goods id and wires the click listeners. A
 * background thread then fetches the details, fills goodsDetail, rulesList and the application's
 * shared lists, and posts message 1. The handler answers message 1 by choosing the rob icon,
 * filling the views and geocoding the merchant address; the geocode callback then computes the
 * distance and keeps the coordinates for the map screen. Collect, share and rob each send a GET on
 * their own thread, and rob reports back through handler messages 2 and 3.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.obbetor.robber.adapter.RulesAdapter;
import com.obbetor.robber.bean.GoodsIntroduce;
import com.obbetor.robber.bean.MerchantInfo;
import com.obbetor.robber.net.Port;
import com.obbetor.robber.util.PicUtillity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RobDetailActivity extends Activity implements View.OnClickListener,
		OnGetGeoCoderResultListener {
	private ProgressDialog myDialog;
	/**
	 * Values for state, which isRobbing sets from the clock; onClick reads state to choose between
	 * ordering and one of two toasts.
	 */
	private final int OVER = -1;
	private final int CURRENT = 0;
	private final int FUTURE = 1;
	// 商品信息下载完成前按尚未开始处理
	private int state = FUTURE;
	/**
	 * Start time as "HH:mm" from onlineTimeIntervals; isRobbing reads characters 0-2 as the hour
	 * and 3-5 as the minute.
	 */
	private String timeInterval;
	private int goodsId = -1;
	/**
	 * Number of sonCommercials entries; zero hides the branch row, and the value is passed to
	 * BranchActivity.
	 */
	private int sonsNumber = 0;
	private String shopIntroduce;
	private String shopName;
	private GoodsIntroduce goodsDetail = new GoodsIntroduce();
	private ImageView img_back;
	private ImageView img_collect;
	private ImageView img_share;
	private ImageView img_rob;
	private ImageView img_call;
	private ImageView img_goods_pic;
	private ListView lv_rules;
	private LinearLayout linear_detail;
	private LinearLayout linear_shops;
	private LinearLayout linear_map;
	private TextView txt_goods_name;
	private TextView txt_goods_introduce;
	private TextView txt_goods_title;
	private TextView txt_have_robbed_times;
	private TextView txt_goods_price;
	private TextView txt_goods_specifications;
	private TextView txt_goods_origin_place;
	private TextView txt_merchant_name;
	private TextView txt_merchant_address;
	private TextView txt_distance;
	private TextView txt_validity_period;
	private TextView txt_validity_time;
	private ImageLoader imageLoader;
	/**
	 * 1 means collected; parsed from a string in the download and flipped locally by each collect
	 * click.
	 */
	private int isStored;
	/**
	 * Any nonzero value makes canRob false; onClick sets it to 1 before ordering and message 3
	 * resets it to 0.
	 */
	private int hasBuyed;
	private MyApplication app;
	private RulesAdapter rulesAdapter;
	private String targetCity = null;
	private String targetAddress = null;
	private double targetLon;
	private double targetLat;
	private LocationClient locationClient = null;
	private GeoCoder mSearch = null;
	private String phoneNo;
	/**
	 * User id followed by goods id as text, e.g. 12 and 345 give "12345"; rebuilt when login
	 * returns.
	 */
	private String robItem;
	/**
	 * True hides the robbed count; the download overwrites it with robberedTimeShow.
	 */
	private boolean notShow = true;
	/**
	 * One entry per line of useNotice, shown by RulesAdapter once initView runs.
	 */
	private List<String> rulesList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rob_detail);
		Bundle bundle = this.getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so the -1 default is replaced even then.
		goodsId = bundle.getInt("goodsIds");
		app = (MyApplication) this.getApplication();
		if (app.haveLogin) {
			robItem = String.valueOf(app.user.userId) + String.valueOf(goodsId);
		}
		imageLoader = ImageLoader.getInstance();
		// The loader must be configured before initView calls displayImage.
		imageLoader.init(PicUtillity.getConfig(this));

		// The shared lists are emptied before getDetail's thread appends to them, so a previous
		// item's pictures and branches do not pile up.
		clearTransportData();
		// Views must be found before getDetail starts, because the download thread later enables
		// the rows and the handler fills the views.
		initButton();
		getDetail();

		// Cancelable dialog; progressThread dismisses it after two seconds whether or not the
		// download has finished.
		myDialog = ProgressDialog.show(this, "正在下载商品信息", "请稍后......",
				true, true);
		progressThread.start();
		initLocation();
	}

	private void clearTransportData() {
		app.merchants.clear();
		app.picUrls.clear();
		app.picContent.clear();
	}

	private void getDetail() {
		final String urlPath = Port.BaseUrl + "goods/interface/getGoodsDetails?goodsId=" + goodsId + "&userId="
				+ app.user.userId;
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();
		new Thread() {
			@Override
			public void run() {
				HttpGet get = new HttpGet(urlPath);
				HttpResponse httpResponse;
				try {
					httpResponse = httpClient.execute(get);
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						String response = EntityUtils.toString(httpEntity);
						System.out.println(response);
						JSONObject obj = new JSONObject(response);
						// hasBuyed arrives as a number while isStored arrives as text and is
						// parsed.
						hasBuyed=obj.getInt("hasBuyed");
						String tempStored = obj.getString("isStored");
						isStored = Integer.valueOf(tempStored);

						// The type 0 image becomes the main picture as a bare name, prefixed
						// later; every other image goes to picUrls and picContent at the same
						// index, keeping the two lists parallel.
						JSONArray goodsImgs = obj.getJSONArray("goodsImgs");
						for (int i = 0; i < goodsImgs.length(); i++) {
							JSONObject imgObj = goodsImgs
									.getJSONObject(i);
							int type = imgObj.getInt("type");
							if (type == 0) {
								goodsDetail.picUrl = imgObj
										.getString("imgUri");
							} else {
								app.picUrls.add(imgObj.getString("imgUri"));
								app.picContent.add(imgObj.getString("imgContext"));
							}
						}

						JSONObject goodsObj = obj.getJSONObject("goods");
						goodsDetail.goodsName = goodsObj
								.getString("goodsName");
						// APP分享内容
						app.textForShare = goodsDetail.goodsName
								+ "\n免费无罪，强盗有理，吃喝玩乐，让我们爽起来……";

						goodsDetail.goodsTitle = goodsObj
								.getString("goodsTitle");
						goodsDetail.introduce = goodsObj
								.getString("goodsSimpleInfo");
						shopIntroduce = goodsObj
								.getString("goodsDetailedInformation");
						goodsDetail.useTime = goodsObj
								.getString("validTime");
						String temp1 = goodsObj.getString("validDateFrom");
						String temp2 = goodsObj.getString("validDateTo");
						// Validity text joins the start and end dates with a separator.
						goodsDetail.validTime = temp1 + "至" + temp2;
						goodsDetail.message1 = goodsObj
								.getString("goodsMessageOne");
						goodsDetail.message2 = goodsObj
								.getString("goodsMessageTwo");
						goodsDetail.message3 = goodsObj
								.getString("goodsMessageThree");
						goodsDetail.robbedTimes = goodsObj
								.getInt("robberedTime");
						timeInterval = goodsObj
								.getString("onlineTimeIntervals");
						notShow = goodsObj
								.getBoolean("robberedTimeShow");

						String branchRules = goodsObj.getString("useNotice");
						// A blank useNotice splits into a single empty string, so the check leaves
						// rulesList empty instead of adding one blank rule.
						String[] temp = branchRules.split("\r\n");
						if (!temp[0].equals("")) {
							for (int i = 0; i < temp.length; i++) {
								rulesList.add(temp[i]);
							}
						}

						JSONObject goodsMerchant = obj.getJSONObject("commercial");
						targetAddress = goodsMerchant.getString("commercialAddr");
						targetCity = goodsMerchant.getString("cityName");
						// City and address are joined with no space, e.g. "A" and "B" give "AB";
						// the separate parts are kept for geocoding.
						goodsDetail.merchantAddress = targetCity + targetAddress;
						goodsDetail.merchantName = goodsMerchant
								.getString("commercialName");
						phoneNo = goodsMerchant.getString("phoneNo");
						shopName = goodsDetail.merchantName;
						// The prefix is added after the image loop so the share picture below gets
						// the full path too.
						goodsDetail.picUrl = Port.ImgUrl
								+ "download/goodsImage/" + goodsDetail.picUrl;
						app.picUrlForShare = goodsDetail.picUrl;// APP分享图片

						JSONArray jsonArr = obj.getJSONArray("sonCommercials");
						sonsNumber = jsonArr.length();
						
						// Message 1 is sent before the branch loop, but the handler reads only
						// sonsNumber, which is already set.
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);

						// Each branch becomes a MerchantInfo in app.merchants, in the order the
						// server sent them.
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							MerchantInfo merchant = new MerchantInfo();
							merchant.name = jsonObj.getString("commercialName");
							merchant.telephone = jsonObj.getString("phoneNo");
							merchant.city = jsonObj.getString("cityName");
							merchant.address = jsonObj
									.getString("commercialAddr");
							merchant.allAddress = merchant.city + merchant.address;
							app.merchants.add(merchant);
						}
						// 下载完成设置点击
						linear_detail.setClickable(true);
						linear_shops.setClickable(true);
						linear_map.setClickable(true);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Created on the main thread, so every message is handled on the UI thread: 1 means details
	 * loaded, 2 order sent, 3 order failed, 9 hide the dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// isRobbing runs first and sets state; && skips canRob when the window is closed,
				// so the out-of-times toast only appears during the window. state is set only
				// here, so it reflects the time the details arrived.
				if (isRobbing() && canRob()) {
					img_rob.setImageResource(R.drawable.rob);
				} else {
					img_rob.setImageResource(R.drawable.gray_rob);
				}
				initView();
				getDistance();
			} else if (msg.what == 2) {
				Intent intent = new Intent();
				intent.setAction(MainActivity.FLASH);
				sendBroadcast(intent);
				// The local count drops by one to match the order just placed, before moving to
				// the success screen and closing this one.
				app.user.canBuyTimes--;
				startActivity(new Intent(RobDetailActivity.this, RobSuccessActivity.class));
				RobDetailActivity.this.finish();
			} else if (msg.what == 3) {
				// Clears the flag set in onClick so the user can try again.
				hasBuyed = 0;
				Toast.makeText(RobDetailActivity.this, "下手失败，请检查网络！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 9) {
				myDialog.dismiss();
			}

		}

	};

	/**
	 * Sleeps 2000 ms, then posts message 9; if interrupted, nothing is posted and the dialog stays
	 * until the user cancels it.
	 */
	private Thread progressThread = new Thread() {
		@Override
		public void run() {
			try {
				sleep(2000);
				Message m = handler.obtainMessage();
				m.what = 9;
				handler.sendMessage(m);
			} catch (Exception e) {
			}

		}
	};

	private void initButton() {
		txt_goods_title = (TextView) findViewById(R.id.txt_goods_title);
		img_collect = (ImageView) findViewById(R.id.img_collect);
		img_collect.setOnClickListener(this);
		img_share = (ImageView) findViewById(R.id.img_share);
		img_share.setOnClickListener(this);
		img_rob = (ImageView) findViewById(R.id.img_rob);
		img_rob.setOnClickListener(this);

		img_call = (ImageView) findViewById(R.id.img_call);
		img_call.setOnClickListener(this);
		// The three rows start unclickable and are enabled by the download thread, so they cannot
		// open with empty data.
		linear_detail = (LinearLayout) findViewById(R.id.linear_goods_detail);
		linear_detail.setOnClickListener(this);
		linear_detail.setClickable(false);
		linear_shops = (LinearLayout) findViewById(R.id.linear_all_branch);
		linear_shops.setOnClickListener(this);
		linear_shops.setClickable(false);
		linear_map = (LinearLayout) findViewById(R.id.linear_map);
		linear_map.setOnClickListener(this);
		linear_map.setClickable(false);

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RobDetailActivity.this.finish();
			}
		});
	}

	private void initView() {
		txt_goods_name = (TextView) findViewById(R.id.txt_goods_name);
		txt_goods_name.setText(goodsDetail.goodsName);
		txt_goods_introduce = (TextView) findViewById(R.id.txt_goods_introduce);
		txt_goods_introduce.setText(goodsDetail.introduce);
		txt_goods_title = (TextView) findViewById(R.id.txt_goods_title);
		txt_goods_title.setText(goodsDetail.goodsTitle);
		txt_have_robbed_times = (TextView) findViewById(R.id.txt_have_robbed_times);
		// With no branches the branch row is removed from the layout.
		if (sonsNumber == 0) {
			linear_shops.setVisibility(View.GONE);
		}
		
		// When shown, the count is prefixed to a fixed suffix, e.g. robbedTimes 25 gives "25" plus
		// the suffix.
		if (!notShow) {
			txt_have_robbed_times.setVisibility(View.VISIBLE);
			txt_have_robbed_times.setText(String.valueOf(goodsDetail.robbedTimes)
					+ "人已抢");
		} else {
			txt_have_robbed_times.setVisibility(View.INVISIBLE);
		}
		
		// Sets the heart to match the server's isStored value.
		if (isStored == 1) {
			img_collect.setImageResource(R.drawable.red_heart);
		} else {
			img_collect.setImageResource(R.drawable.can_collect);
		}
		txt_goods_price = (TextView) findViewById(R.id.txt_goods_price);
		txt_goods_price.setText(goodsDetail.message1);
		txt_goods_specifications = (TextView) findViewById(R.id.txt_goods_specifications);
		txt_goods_specifications.setText(goodsDetail.message2);
		txt_goods_origin_place = (TextView) findViewById(R.id.txt_goods_origin_place);
		txt_goods_origin_place.setText(goodsDetail.message3);
		txt_merchant_name = (TextView) findViewById(R.id.txt_merchant_name);
		txt_merchant_name.setText(goodsDetail.merchantName);
		txt_merchant_address = (TextView) findViewById(R.id.txt_merchant_address);
		txt_merchant_address.setText(goodsDetail.merchantAddress);
		txt_distance = (TextView) findViewById(R.id.txt_distance);
		txt_validity_period = (TextView) findViewById(R.id.txt_validity_period);
		txt_validity_period.setText(goodsDetail.validTime);
		txt_validity_time = (TextView) findViewById(R.id.txt_validity_time);
		txt_validity_time.setText(goodsDetail.useTime);
		img_goods_pic = (ImageView) findViewById(R.id.img_goods_pic);
		imageLoader.displayImage(goodsDetail.picUrl, img_goods_pic);

		lv_rules = (ListView) findViewById(R.id.lv_rules);
		// Built after the download has filled rulesList, so the list shows every rule at once.
		rulesAdapter = new RulesAdapter(RobDetailActivity.this, rulesList);
		lv_rules.setAdapter(rulesAdapter);
	}

	private void initLocation() {
		// Uses the application's shared location client and asks it for a fresh fix.
		locationClient = app.mLocationClient;
		locationClient.start();
		locationClient.requestLocation();
		mSearch = GeoCoder.newInstance();
		// Geocode results for this screen arrive in onGetGeoCodeResult.
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.img_collect:
			// Collecting needs a goods id and a user; a userId of -1 opens login with request code
			// 0. The icon and isStored flip at once without waiting for the server.
			if (goodsId != -1 && app.user.userId != -1) {
				if (isStored == 1) {
					img_collect.setImageResource(R.drawable.can_collect);
					cancelCollect();
					Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
					isStored = 0;
				} else {
					img_collect.setImageResource(R.drawable.red_heart);
					collect();
					Toast.makeText(this, "收藏成功！", Toast.LENGTH_SHORT).show();
					isStored = 1;
				}
			} else if (app.user.userId == -1) {
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.img_share:
			// Sharing also needs a logged-in user; otherwise login opens with request code 0.
			if (app.user.userId != -1) {
				share();
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.linear_goods_detail:
			intent = new Intent(this, PicDetailActivity.class);
			bundle = new Bundle();
			bundle.putString("name", shopName);
			bundle.putString("introduce", shopIntroduce);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.linear_map:
			// Until the geocode result arrives, targetLon and targetLat are still 0.0 and are
			// passed as they are.
			if (goodsDetail.merchantAddress != null) {
				intent = new Intent(this, MapActivity.class);
				bundle = new Bundle();
				bundle.putDouble("targetLon", targetLon);
				bundle.putDouble("targetLat", targetLat);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(this, "无商家地址！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_call:
			intent = new Intent(this, dialog_telephoneActivity.class);
			bundle = new Bundle();
			bundle.putString("phoneNo", phoneNo);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.linear_all_branch:
			bundle = new Bundle();
			bundle.putInt("sonsNumber", sonsNumber);
			intent = new Intent(this, BranchActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.img_rob:
			// CURRENT requires login and then canRob; FUTURE and OVER only show a toast.
			if (state == CURRENT) {
				if (app.haveLogin) {
					if (canRob()) {
						// 下单期间不再重复下单
						hasBuyed = 1;
						rob();
					} else {
						Toast.makeText(this, "该物品您已抢过！", Toast.LENGTH_SHORT).show();
					}
				} else {
					intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, 0);
				}
			} else if (state == FUTURE) {
				Toast.makeText(this, "别心急，还没开抢呢……", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "真遗憾，下手晚啦……", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The SDK is initialised on every share. The text and picture come from the app fields set
	 * during the download.
	 */
	private void share() {
		ShareSDK.initSDK(getApplicationContext());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle("不要钱，免费抢！"); // 标题
		oks.setText(app.textForShare); // 内容
		oks.setTitleUrl("http://www.wandoujia.com/apps/com.obbetor.robber"); // 地址
		oks.setImageUrl(app.picUrlForShare); // 图片
		oks.setUrl("http://www.wandoujia.com/apps/com.obbetor.robber"); // 分享内容跳转到手机的地址

		oks.show(getApplicationContext());
		// Called right after the share panel opens, without knowing whether the user finished
		// sharing.
		addShareIntegral();
	}

	/**
	 * Sends the share-reward GET and ignores the response; failures are only printed.
	 */
	private void addShareIntegral() {
		final String urlPath = Port.BaseUrl
				+ "user/interface/addCanBuySize/share?userId=" + app.user.userId;
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();
		new Thread() {
			@Override
			public void run() {
				HttpGet get = new HttpGet(urlPath);
				try {
					httpClient.execute(get);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Removes the collection with a GET on its own thread; the response is ignored.
	 */
	private void cancelCollect() {
		final String urlPath = Port.BaseUrl + "MyStore/interface/cancelMyStore?userId="
				+ app.user.userId + "&goodsId=" + goodsId;
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();
		new Thread() {
			@Override
			public void run() {
				HttpGet get = new HttpGet(urlPath);
				try {
					httpClient.execute(get);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Saves the collection on its own thread and only prints the response.
	 */
	private void collect() {
		final String urlPath = Port.BaseUrl + "MyStore/interface/save?userId="
				+ app.user.userId + "&goodsId=" + goodsId;
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();
		new Thread() {
			@Override
			public void run() {
				HttpGet get = new HttpGet(urlPath);
				HttpResponse httpResponse;
				try {
					httpResponse = httpClient.execute(get);
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						String response = EntityUtils.toString(httpEntity);
						System.out.println(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Any request that completes, whatever its status, posts message 2; only an exception posts
	 * message 3.
	 */
	private void rob() {
		final String urlPath = Port.BaseUrl + "orders/interface/save?goodsId="
				+ goodsId + "&userId=" + app.user.userId;
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();
		new Thread() {
			@Override
			public void run() {
				HttpGet get = new HttpGet(urlPath);
				try {
					httpClient.execute(get);
					
					Message m = handler.obtainMessage();
					m.what = 2;
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	/**
	 * Returns true when not logged in. When logged in, it needs canBuyTimes above 0 and hasBuyed
	 * 0; e.g. canBuyTimes 2 with hasBuyed 1 gives false and no toast, while canBuyTimes 0 gives
	 * false plus a toast.
	 */
	private boolean canRob() {
		boolean canRob = true;
		if (app.haveLogin) {
			if (app.user.canBuyTimes > 0) {
				if (hasBuyed != 0) {
					canRob = false;
				}
			} else {
				canRob = false;
				Toast.makeText(this, "您的抢劫次数用光啦！", Toast.LENGTH_SHORT).show();
			}
		}
		return canRob;
	}

	/**
	 * Counts minutes since the start time and treats a 60-minute window as open. With start
	 * "09:30": at 10:15, (10-9)*60+15-30 = 45, so CURRENT; at 10:30 the result is 60, so OVER; at
	 * 09:00 it is -30, so FUTURE. Only hours and minutes of the same day are compared.
	 */
	private boolean isRobbing() {
		boolean isRobbing = true;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
		int IntervalHour = Integer.valueOf(timeInterval.substring(0, 2));
		int IntervalMin = Integer.valueOf(timeInterval.substring(3, 5));
		String temp = sdf.format(new Date());
		int CurrentHour = Integer.valueOf(temp.substring(0, 2));
		int CurrentMin = Integer.valueOf(temp.substring(3, 5));
		int result = (CurrentHour - IntervalHour) * 60 + CurrentMin
				- IntervalMin;
		if (result >= 0 && result < 60) {// 进行中
			state = CURRENT;
		} else if (result < 0) {// 未开始
			state = FUTURE;
			isRobbing = false;
		} else { // 已过期
			state = OVER;
			isRobbing = false;
		}
		return isRobbing;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 with result code 1 means login returned, so robItem is rebuilt for the
		// new user id.
		if (requestCode == 0 && resultCode == 1) {
			robItem = String.valueOf(app.user.userId) + String.valueOf(goodsId);
		}
	}

	/**
	 * The geocode runs asynchronously; the distance is filled in later by onGetGeoCodeResult.
	 */
	private void getDistance() {
		if (targetCity != null && targetAddress != null) {
			mSearch.geocode(new GeoCodeOption().city(targetCity).address(
					targetAddress));
		} else {
			Toast.makeText(this, "地址不全无法定位！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// With no result or any error, a toast appears and the distance stays blank.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "无法定位！", Toast.LENGTH_SHORT).show();
		} else {
			targetLat = result.getLocation().latitude;
			targetLon = result.getLocation().longitude;
			// Distance is measured from the application's last stored position to the merchant.
			double lat = app.lat;
			double lon = app.lon;

			LatLng ll = new LatLng(lat, lon);// 本机位置
			LatLng endLatlng = new LatLng(targetLat, targetLon);// 目标位置
			double temp = DistanceUtil.getDistance(ll, endLatlng);// 计算两点之间的距离
			// Rounds meters to two decimals, e.g. 1234.5678 becomes 1234.57.
			temp = Math.round(temp * 100d) / 100d; // 将保留位数四舍五入
			txt_distance.setText(String.valueOf(temp) + "m");
			// Enables the map row here as well, since valid coordinates now exist.
			linear_map.setClickable(true);
		}
	}
	@Override
	protected void onDestroy() {
		// Releases the GeoCoder created in initLocation during onCreate.
		mSearch.destroy();
		super.onDestroy();
	}

}
