/*
 * Lets the user pick a city from the comma-separated names in SelectCityActivity.allCityNames. It
 * always finishes with RESULT_CITY, putting the chosen name under the key city, or an empty string
 * when Back is pressed.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetor.robber.adapter.CityAdapter;
import com.obbetor.robber.util.OtherUtillity;

/**
 * 修改所在城市
 */
public class CityActivity extends Activity implements AdapterView.OnItemClickListener {
	// MyDetailActivity 的 onActivityResult 按请求码4处理
	public static final int RESULT_CITY = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		ListView lv_city = (ListView) findViewById(R.id.lv_city);
		// Each comma-separated entry becomes one row, in the order it appears in the string.
		lv_city.setAdapter(new CityAdapter(this, SelectCityActivity.allCityNames.split(",")));
		lv_city.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions for which OtherUtillity.isInArray returns true are ignored and leave the
		// screen open.
		if (!OtherUtillity.isInArray(position)) {
			TextView tv = (TextView) view.findViewById(R.id.txt_cityname);
			back(tv.getText().toString());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the caller still receives RESULT_CITY, with an empty city
		// rather than a cancelled result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back("");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back(String city) {
		Intent intent = new Intent();
		intent.putExtra("city", city);
		setResult(RESULT_CITY, intent);
		finish();
	}
}
