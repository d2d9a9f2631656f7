/*
 * Shows information entries from the getInformations endpoint in a ListView under a fixed header
 * of three role descriptions. onCreate builds the header and views first, then starts the fetch.
 * The worker thread parses each JSON object into a JoinusBean in `array`, and the handler then
 * attaches a new adapter over that list on the main thread.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetor.robber.adapter.JoinUsAdapter;
import com.obbetor.robber.bean.JoinusBean;
import com.obbetor.robber.net.Port;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JoinusActivity extends Activity {

	private TextView text_title;
	private ImageView img_back;
	/**
	 * Filled by the worker thread. The adapter wrapping it is only created after every item has
	 * been added.
	 */
	private ArrayList<JoinusBean> array = new ArrayList<JoinusBean>();
	private JoinUsAdapter adapter;
	private ListView lv_invite;
	private String urlpath;
	private HttpClient httpClient;
	private JSONArray jsonArray;
	private JSONObject jsonObject;

	/**
	 * Code 1 creates and attaches the adapter once loading finishes. The header was already added
	 * in stepview, before this setAdapter call.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new JoinUsAdapter(JoinusActivity.this, array);
				lv_invite.setAdapter(adapter);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joinus);
		// stepview must run first, because the handler uses lv_invite once the fetch completes.
		stepview();
		getdata();

	}

	private void getdata() {
		httpClient = new DefaultHttpClient();
		urlpath = Port.BaseUrl + "information/interface/getInformations";
		System.out.println("url");
		new Thread() {
			public void run() {
				super.run();
				HttpGet get = new HttpGet(urlpath);
				try {
					HttpResponse response = httpClient.execute(get);
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					System.out.println(result);
					// A literal "null" body sends no message, so only the header is shown.
					// Otherwise the body must be an array of objects with messageId,
					// messageContext and messageTitle. A missing key throws into the catch,
					// leaving a partial array and no adapter.
					if (result != null && !result.equals("null")) {
						jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							JoinusBean joinBean = new JoinusBean();
							jsonObject = (JSONObject) jsonArray.get(i);
							joinBean.setMessageId(jsonObject.getInt("messageId"));
							joinBean.setMessageContext(jsonObject.getString("messageContext"));
							joinBean.setMessageTitle(jsonObject.getString("messageTitle"));
							array.add(joinBean);
						}
						Message m = handler.obtainMessage();
						m.what = 1;
						handler.sendMessage(m);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			};

		}.start();
	}

	private void stepview() {
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText("加入抢到");
		lv_invite = (ListView) findViewById(R.id.lv_invite);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// The header is inflated without a parent and added to the list before any adapter exists.
		LinearLayout hearderViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_head_for_join, null);
		TextView join1 = (TextView) hearderViewLayout.findViewById(R.id.txt_join1);
		SpannableString ss = new SpannableString("市场推广\n必须！冲劲十足\n会吃\n会玩\n会侃！");
		// Indices 0 to 4 cover the four-character heading before the first newline, so only that
		// heading is bold. The same range is used for all three texts.
		ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		join1.setText(ss);
		TextView join2 = (TextView) hearderViewLayout.findViewById(R.id.txt_join2);
		SpannableString ss1 = new SpannableString("文案策划\n必须！是个吃货\n能吃\n能喝\n能玩！");
		ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		join2.setText(ss1);
		TextView join3 = (TextView) hearderViewLayout.findViewById(R.id.txt_join3);
		SpannableString ss2 = new SpannableString("平面设计\n必须！想法大胆\n美感敏锐\n创意怪才\n够潮！");
		ss2.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		join3.setText(ss2);
		lv_invite.addHeaderView(hearderViewLayout);
	}

}
