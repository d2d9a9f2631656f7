/*
 * Shows the signed-in user's points history and running total, and a dialog that explains the
 * points rules. onCreate calls initView, which finds the list empty on a fresh instance and calls
 * getData. getData fetches the history for app.user.userId on a worker thread, parses each JSON
 * entry into an IntegralDetail appended to integralList, and posts message 1 to handle. On the
 * main thread the handler binds a new IntegralActivityAdapter to that list and writes the total
 * from calculateIntegral into txt_integral. The rules dialog is built on each tap from fixed text
 * with bold spans at hard-coded character offsets.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetor.robber.adapter.IntegralActivityAdapter;
import com.obbetor.robber.bean.IntegralDetail;
import com.obbetor.robber.net.Port;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyIntegralActivity extends Activity{
	
	private TextView text_back,txt_integral;
	private ListView lv_integral;
	private LinearLayout linear_integal_rule;
	private Dialog dialog;
	/**
	 * Shared by the worker thread, which appends parsed entries, and the main-thread handler,
	 * which binds it to the list view.
	 */
	private List<IntegralDetail> integralList=new ArrayList<IntegralDetail>();
	private String urlPath;
	private JSONObject json;
	private JSONArray jsonarray;
	private HttpClient httpClient;
	private IntegralActivityAdapter adapter;
	private MyApplication app;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_integral);
		app=(MyApplication) getApplication();
		initView();
		
		
	}
	
	private void initView() {
		//当前积分
		txt_integral=(TextView)findViewById(R.id.txt_integral);
		lv_integral=(ListView)findViewById(R.id.list_integral);
		//如果没有缓存数据，进行网络加载
		if(integralList.size()>0){
			adapter=new IntegralActivityAdapter(this,integralList);
			
		}else{
			getData();
		}
		// When getData was called, adapter is still null at this point; the list receives its
		// adapter later, in handler message 1.
		lv_integral.setAdapter(adapter);
		
		//返回事件
		text_back=(TextView)findViewById(R.id.txt_back);
		text_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		//积分规则
		linear_integal_rule=(LinearLayout)findViewById(R.id.linear_integal_rule);
		linear_integal_rule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click builds a new dialog into the field, and the OK button
				// dismisses whichever dialog the field holds at that moment.
				dialog=new Dialog(MyIntegralActivity.this);
				LinearLayout la=(LinearLayout)getLayoutInflater().inflate(R.layout.alertdialog2,null);
				TextView content2=(TextView)la.findViewById(R.id.txt_content2);
				SpannableString ss = new SpannableString("A:签到积分：每天下手抢一次商品即可获得今日签到积分，每次签到积分为5分，每天抢一次商品算签到一次，可累计叠加。\n" +
						"    消费积分：抢到商品后到店体验，如若产生除抢到商品以外的其他消费，商家上传消费金额，后台反馈会员相同等值的积分，可累计。\n" +
						"    会员积分=签到积分+消费积分。");
				// Offsets are UTF-16 char indexes into the literal, end exclusive: 2..6 bolds the
				// four characters after "A:". Editing the text shifts every range, so each setSpan
				// below must be recounted, and an end past the text length makes setSpan throw.
				ss.setSpan(new StyleSpan(Typeface.BOLD), 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new StyleSpan(Typeface.BOLD), 61, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new StyleSpan(Typeface.BOLD), 125, 129, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content2.setText(ss);
				TextView content3=(TextView)la.findViewById(R.id.txt_content3);
				SpannableString ss1 = new SpannableString("A:小盗：本月获得积分为0-500分\n" +
						"    头目：本月获得积分为501-2000分\n" +
						"    首领：本月获得积分为2001-5000分\n" +
						"    大当家：本月获得积分为5001分及以上");
				ss1.setSpan(new StyleSpan(Typeface.BOLD), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss1.setSpan(new StyleSpan(Typeface.BOLD), 23, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss1.setSpan(new StyleSpan(Typeface.BOLD), 47, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss1.setSpan(new StyleSpan(Typeface.BOLD), 72, 75, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content3.setText(ss1);
				TextView content5=(TextView)la.findViewById(R.id.txt_content5);
				SpannableString ss2 = new SpannableString("A:小盗：将获得一定积分\n" +
						"    头目：所获积分为普通会员应得积分*1.2倍\n" +
						"    首领：所获积分为普通会员应得积分*1.5倍\n" +
						"    大当家：所获积分为普通会员应得积分*2倍\n" +
						"    还有更多会员福利特权，敬请期待~");
				ss2.setSpan(new StyleSpan(Typeface.BOLD), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss2.setSpan(new StyleSpan(Typeface.BOLD), 17, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss2.setSpan(new StyleSpan(Typeface.BOLD), 43, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss2.setSpan(new StyleSpan(Typeface.BOLD), 69, 72, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss2.setSpan(new StyleSpan(Typeface.BOLD), 92, 110, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content5.setText(ss2);
				// requestWindowFeature has to come before setContentView, or the window rejects
				// it; here it removes the title bar.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(la);
				dialog.show();
				TextView agreement_OK=(TextView)la.findViewById(R.id.agreement_OK);
				agreement_OK.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
	}
	
	/**
	 * Sums the point values, signed by type: type 0 subtracts and any other type adds. Example:
	 * entries (type 1, 5), (type 1, 5), (type 0, 3) give 0+5+5-3 = 7. An empty list gives 0.
	 */
	private int calculateIntegral(){
		int integral=0;
		
		for(int i=0;i<integralList.size();i++){
			
			if(integralList.get(i).getType()==0){
				integral=integral-integralList.get(i).getIntegralValue();
			}else{
				integral=integral+integralList.get(i).getIntegralValue();
			}
		}
		return integral;
	}
	
	/**
	 * Created with the activity on the main thread, so the list view and total text are updated
	 * here rather than on the worker. msg.obj is integralList itself, so the assignment keeps the
	 * same list object. Only what 1 is handled.
	 */
	Handler handle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				integralList=(List<IntegralDetail>)msg.obj;
				adapter=new IntegralActivityAdapter(MyIntegralActivity.this, integralList);
				lv_integral.setAdapter(adapter);
				txt_integral.setText(String.valueOf(calculateIntegral()));
				break;
			}
		}
	};
	
	private void getData(){
		// The user id goes in as a query parameter, so app.user must be set before this activity
		// starts.
		urlPath=Port.BaseUrl+"orders/interface/getPointsList?userId="+app.user.userId;
		System.out.println(urlPath);
		httpClient=new DefaultHttpClient();
		new Thread(){
			@Override
			public void run() {
				super.run();
				HttpGet httpGet=new HttpGet(urlPath);
				HttpResponse httpResponse;
				try {
					httpResponse = httpClient.execute(httpGet);
					
					HttpEntity httpEntity=httpResponse.getEntity();
					if(httpEntity!=null){
						String str=EntityUtils.toString(httpEntity);
						System.out.println(str);
						if(str.length()>0){
							// The body must be a JSON array of objects with points, dt, goodsName
							// and type. A missing key or wrong type throws, and the catch below
							// ends the load without posting a message, leaving any entries already
							// appended in integralList.
							jsonarray=new JSONArray(str);
							for(int i=0;i<jsonarray.length();i++){
								json=(JSONObject)jsonarray.get(i);
								int jsonpoints=json.getInt("points");
								String jsonDate=json.getString("dt");
								// Keeps the first 19 characters of dt; a shorter value throws
								// StringIndexOutOfBoundsException and ends the load the same way.
								String jsonDate2=jsonDate.substring(0, 19);
								String jsonName=json.getString("goodsName");
								int jsonType=json.getInt("type");
								System.out.println(jsonpoints+"--"+jsonDate2+"--"+jsonName+"--"+jsonType);
								IntegralDetail integralDetail=new IntegralDetail();
								integralDetail.setIntegralDate(jsonDate2);
								integralDetail.setIntegralName(jsonName);
								integralDetail.setIntegralValue(jsonpoints);
								integralDetail.setType(jsonType);
								integralList.add(integralDetail);
							}
							// Posted only after the whole array is parsed, so the total covers the
							// full list.
							Message msg=new Message();
							msg.what=1;
							msg.obj=integralList;
							System.out.println(integralList);
							handle.sendMessage(msg);
						}else{
							System.out.println("没有数据");
						}
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
