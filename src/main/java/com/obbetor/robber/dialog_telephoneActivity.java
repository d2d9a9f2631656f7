/*
 * Shows the number passed in the phoneNo extra as a call prompt; tapping it dials that number and
 * closes the screen, while cancel just closes it.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 拨打商家电话的对话框
 */
public class dialog_telephoneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_telephone);
		// The launching intent must carry extras with phoneNo, since getExtras returns null when
		// an intent has none.
		final String phoneNo = getIntent().getExtras().getString("phoneNo");
		TextView tel = (TextView) findViewById(R.id.tel);
		tel.setText("呼叫 " + phoneNo);
		tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call straight away rather than opening the dialer, and it
				// requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
