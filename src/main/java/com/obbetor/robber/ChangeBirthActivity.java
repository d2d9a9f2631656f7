/*
 * Lets the user pick a birth date with three cascading spinners and send it to the server.
 * Choosing a year installs the month list, and choosing a month installs a day list sized for that
 * month, so the spinners fill in order from year to day. Confirming builds a zero-padded date in
 * birthday and hands it to modifyBirth, whose worker thread reports back through handler. Leaving
 * by the back image or back key returns birthday to the caller with result code 5, empty if
 * nothing was confirmed.
 */
package com.obbetor.robber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetor.robber.net.Port;
import com.obbetor.robber.util.OtherUtillity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 修改生日页面
 */
public class ChangeBirthActivity extends Activity implements View.OnClickListener {
	private TextView text_title;
	private Button btn_OK;
	private Spinner spinner_year;
	private Spinner spinner_month;
	private Spinner spinner_day;
	private ImageView img_back;
	private ArrayAdapter<CharSequence> adapterMonth;
	private ArrayAdapter<CharSequence> adapterDay;
	private ArrayAdapter<CharSequence> adapterYear;
	/**
	 * Hold the current spinner texts; onClick pads month and day to two digits in place before
	 * building birthday.
	 */
	private String year = "2000";
	private String month = "1";
	private String day = "1";
	
	/**
	 * Stays empty until OK is pressed, and is what the success handler and the back paths hand on.
	 */
	private String birthday = "";
	/**
	 * Shared arrays from the application: years fills the year spinner, while months and days are
	 * used only for the year "2015" cases in the listeners.
	 */
	private String[] years;

	private String[] months;

	private String[] days;
	/**
	 * Fixed lists of 12 months and of 31, 30, 29 and 28 days, built once in onCreate.
	 */
	private String[] allMonths;
	private String[] allDays31;
	private String[] allDays30;
	private String[] allDays29;
	private String[] allDays28;

	/**
	 * Created on the main thread, so toasts and the user update run there. what 1 means an empty
	 * response or a failed request, treated as failure. what 2 means any non-empty response, treated as success and
	 * copied into app.user.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(ChangeBirthActivity.this, "修改失败！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				MyApplication app = (MyApplication) getApplication(); 
				app.user.birthday = birthday;
				Toast.makeText(ChangeBirthActivity.this, "修改成功！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_birth);
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText("修改生日");
		btn_OK = (Button) findViewById(R.id.btn_OK);
		btn_OK.setOnClickListener(this);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		allMonths = new String[12];
		for (int i = 1; i <= 12; i++)
			allMonths[i - 1] = String.valueOf(i);
		allDays31 = new String[31];
		for (int i = 1; i <= 31; i++)
			allDays31[i - 1] = String.valueOf(i);
		allDays30 = new String[30];
		for (int i = 1; i <= 30; i++)
			allDays30[i - 1] = String.valueOf(i);
		allDays29 = new String[29];
		for (int i = 1; i <= 29; i++)
			allDays29[i - 1] = String.valueOf(i);
		allDays28 = new String[28];
		for (int i = 1; i <= 28; i++)
			allDays28[i - 1] = String.valueOf(i);
		
		
		MyApplication application = (MyApplication)getApplication();
		years = application.years;
		months = application.months;
		days = application.days;
		
		adapterYear = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, years);
		
		spinner_year = (Spinner) findViewById(R.id.spinner_year);
		spinner_year.setAdapter(adapterYear);
		
		// Preselects index 100 of the shared years array; its selection event arrives after
		// layout, so the listener set next still builds the month list.
		spinner_year.setSelection(100);
		
		spinner_year.setOnItemSelectedListener(new YearSelectedListener());
		spinner_month = (Spinner) findViewById(R.id.spinner_month);
		// The month and day spinners get no adapter here; the year and month listeners supply
		// them.
		spinner_month.setOnItemSelectedListener(new MonthSelectedListener());
		spinner_day = (Spinner) findViewById(R.id.spinner_day);
		spinner_day.setOnItemSelectedListener(new DaySelectedListener());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_OK:
			if(OtherUtillity.canClick()){
			// For example year "1990", month "3" and day "7" give birthday "1990-03-07"; values
			// already two digits are left alone.
			if(month.length()==1){
				month = "0"+month;
			}
			if(day.length()==1){
				day = "0"+day;
			}
		  birthday = year + "-" + month +"-"+ day;
			modifyBirth();
			}
			break;
		case R.id.img_back:
			Intent intent = new Intent(ChangeBirthActivity.this,
					MyDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("birthday", birthday);
			intent.putExtras(bundle);
			// Code 5 carries an empty birthday when nothing was confirmed, or the last confirmed
			// date even if its request failed.
			setResult(5, intent);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Posts userId and birthDay as UTF-8 form data on a background thread, and results reach the
	 * UI through handler. A failed request shows the failure toast as an empty response does.
	 */
	private void modifyBirth() {
		MyApplication application = (MyApplication)getApplication();
		// The form is built on the calling thread from app.user.userId and birthday, and only the
		// HTTP exchange runs on the worker.
		final String urlPath = Port.BaseUrl + "user/interface/modify";
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(application.user.userId)));
		params.add(new BasicNameValuePair("birthDay",birthday));

		System.out.println(urlPath+application.user.userId+birthday);
		// A new client per call, used only by that call's thread.
		final HttpClient httpClient = new DefaultHttpClient();
		new Thread() {
			public void run() {
				HttpPost httpPost = new HttpPost(urlPath);
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity entity = httpResponse.getEntity();

					// When the response has no entity no message is sent, so the user sees no
					// toast either way.
					if (entity != null) {
						String responses = EntityUtils.toString(entity);// 获得response
																		// 即String
						System.out.println(responses);
						if (responses.equals("")) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	
	
	/*
	 * 监听按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Same result as the back image, so both exits report code 5 with birthday.
			Intent intent = new Intent(ChangeBirthActivity.this,
					MyDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("birthday", birthday);
			intent.putExtras(bundle);
			setResult(5, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	
	
	private class YearSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Only the year "2015" gets the shorter months array from the application; any other
			// year gets all 12 months.
			year = parent.getItemAtPosition(pos).toString();
			if (year.equals("2015")) {
				adapterMonth = new ArrayAdapter<CharSequence>(
						ChangeBirthActivity.this,
						android.R.layout.simple_spinner_item, months);
			} else {
				adapterMonth = new ArrayAdapter<CharSequence>(
						ChangeBirthActivity.this,
						android.R.layout.simple_spinner_item, allMonths);
			}
			// Each change replaces the month adapter, which starts the month spinner again from
			// its first entry.
			spinner_month.setAdapter(adapterMonth);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class MonthSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Parses the year for the leap test; year always comes from the year spinner text.
			int intYear = Integer.valueOf(year);
			SimpleDateFormat formatter = new SimpleDateFormat("MM",
					Locale.CHINA);
			// Current month as two digits, for example "03" in March, compared with the picked
			// month text.
			String nowMonth = formatter.format(new Date(System
					.currentTimeMillis()));
			month = parent.getItemAtPosition(pos).toString();
			int tempMonth = Integer.valueOf(month);
			if (year.equals("2015") && month.equals(nowMonth)) {
				adapterDay = new ArrayAdapter<CharSequence>(
						ChangeBirthActivity.this,
						android.R.layout.simple_spinner_item, days);
			} else if (intYear % 4 == 0 && tempMonth == 2){
				adapterDay = new ArrayAdapter<CharSequence>(
						ChangeBirthActivity.this,
						android.R.layout.simple_spinner_item, allDays29);
		}else if(tempMonth==2){
			adapterDay = new ArrayAdapter<CharSequence>(
					ChangeBirthActivity.this,
					android.R.layout.simple_spinner_item, allDays28);
	}else if(tempMonth==4||tempMonth==6||tempMonth==9||tempMonth==11){
		adapterDay = new ArrayAdapter<CharSequence>(
				ChangeBirthActivity.this,
				android.R.layout.simple_spinner_item, allDays30);
	}else{
		adapterDay = new ArrayAdapter<CharSequence>(
				ChangeBirthActivity.this,
				android.R.layout.simple_spinner_item, allDays31);
	}
			spinner_day.setAdapter(adapterDay);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class DaySelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Only records the day; birthday is rebuilt when OK is pressed, so the printed value
			// is the last confirmed one.
			day = parent.getItemAtPosition(pos).toString();

			System.out.println(birthday);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

}
