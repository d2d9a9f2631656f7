/*
 * Lists the signed-in user's orders under three tabs. Picking a tab fetches that tab's orders from
 * the server on a background thread, and the main-thread handler then rebuilds the list adapter.
 * The tab index is used three ways: as the server's state parameter, as the message code and as
 * the adapter mode. Tab order, query value and adapter mode must therefore stay aligned. Only rows
 * in the first tab open the QR code screen.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetor.robber.adapter.ActionAdapter;
import com.obbetor.robber.bean.ActionBean;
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

/**
 * 我的抢劫券：未使用、已使用、已过期
 */
public class ActionActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView[] tabs;
	private ListView lv_action;
	private List<ActionBean> actionList = new ArrayList<ActionBean>();
	/**
	 * Index of the selected tab, 0 to 2; onItemClick reads it to decide whether a row reacts to a
	 * tap.
	 */
	private int state = 0;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the ListView; msg.what
	 * carries the tab index the fetch was made for.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			lv_action.setAdapter(new ActionAdapter(ActionActivity.this, actionList, msg.what));
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action);
		tabs = new TextView[] { (TextView) findViewById(R.id.txt_no_consume),
				(TextView) findViewById(R.id.txt_have_consume), (TextView) findViewById(R.id.txt_invalid) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		lv_action = (ListView) findViewById(R.id.lv_action);
		lv_action.setOnItemClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		// Selects the first tab and starts its fetch as soon as the views are bound.
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				showTab(i);
			}
		}
		if (v.getId() == R.id.img_back) {
			finish();
		}
	}

	/**
	 * Colours tab s red and the others black, then requests orders for state s; reading app.user
	 * assumes a user is already signed in.
	 */
	private void showTab(final int s) {
		state = s;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == s ? R.color.red : R.color.black));
		}
		MyApplication app = (MyApplication) getApplication();
		final String urlPath = Port.BaseUrl + "orders/interface/getMyOrders?userId=" + app.user.userId
				+ "&state=" + s;
		final HttpClient httpClient = new DefaultHttpClient();
		new Thread() {
			@Override
			public void run() {
				try {
					HttpResponse response = httpClient.execute(new HttpGet(urlPath));
					HttpEntity entity = response.getEntity();
					// With no entity, or if any step throws, actionList keeps its previous rows
					// and no message is sent, so the list is not redrawn.
					if (entity != null) {
						JSONArray array = new JSONArray(EntityUtils.toString(entity));
						List<ActionBean> list = new ArrayList<ActionBean>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							ActionBean bean = new ActionBean();
							bean.setGoodsName(obj.getString("goodsName"));
							// The two dates are joined with 至, so values A and B become "A至B".
							bean.setValidPeriod(obj.getString("validDateFrom") + "至" + obj.getString("validDateTo"));
							bean.setOrderNo(obj.getString("orderNo"));
							list.add(bean);
						}
						// The list is swapped in only after every object has parsed, so a parse
						// error part way leaves the old list in place.
						actionList = list;
						handler.sendEmptyMessage(s);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows in the other tabs do nothing; for tab 0 the row's name, period and order number
		// reach QRCodeActivity under the keys goodsName, period and order.
		if (state == 0) {
			ActionBean bean = actionList.get(position);
			Intent intent = new Intent(this, QRCodeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("goodsName", bean.getGoodsName());
			bundle.putString("period", bean.getValidPeriod());
			bundle.putString("order", bean.getOrderNo());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
