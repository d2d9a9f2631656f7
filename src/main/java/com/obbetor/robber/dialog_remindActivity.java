/*
 * Shows two on/off switches for reminder settings held in MyApplication's needRemind and
 * needRemind2 fields. onCreate copies both flags into local fields, draws each switch as switch_on
 * or switch_off, and wires click handlers. A click toggles the local flag, writes it back to the
 * application object, broadcasts the matching RemindService action and redraws the switch, so the
 * application object and the switch stay in step. The finish text and the back key both close the
 * screen.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetor.robber.service.RemindService;
import com.obbetor.robber.util.OtherUtillity;

public class dialog_remindActivity extends Activity {
	
	private boolean needRemind = false;
	private Button btn_remind_next;
	private boolean needRemind2 = false;
	private Button btn_remind_next2;
	private MyApplication app;
	private TextView txt_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_remind);
		
		btn_remind_next = (Button) findViewById(R.id.btn_remind_next);
		btn_remind_next2 = (Button) findViewById(R.id.btn_remind_next2);
		
		app = (MyApplication) getApplication();
		// These copies are what the click handlers flip; the application fields are updated only
		// from them.
		needRemind = app.needRemind;
		needRemind2 = app.needRemind2;
		
		txt_finish = (TextView) findViewById(R.id.txt_finish);
		txt_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		if (needRemind) {
			btn_remind_next.setBackgroundResource(R.drawable.switch_on);
		} else {
			btn_remind_next.setBackgroundResource(R.drawable.switch_off);
		}
		
		if (needRemind2) {
			btn_remind_next2.setBackgroundResource(R.drawable.switch_on);
		} else {
			btn_remind_next2.setBackgroundResource(R.drawable.switch_off);
		}
		
		btn_remind_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles only when OtherUtillity.canClick() allows it; otherwise the click
				// changes nothing and no broadcast is sent.
				if (OtherUtillity.canClick()) {
					needRemind = !needRemind;
					// The application field is written before the broadcast, so anything reading
					// it after the broadcast sees the new value.
					app.needRemind = needRemind;
					notifyRemind();
					if (needRemind) {
						btn_remind_next.setBackgroundResource(R.drawable.switch_on);
					} else {
						btn_remind_next.setBackgroundResource(R.drawable.switch_off);
					}
				}
			}
		});
		
		btn_remind_next2 = (Button) findViewById(R.id.btn_remind_next2);
		btn_remind_next2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (OtherUtillity.canClick()) {
					needRemind2 = !needRemind2;
					app.needRemind2 = needRemind2;
					notifyRemind2();
					if (needRemind2) {
						btn_remind_next2.setBackgroundResource(R.drawable.switch_on);
					} else {
						btn_remind_next2.setBackgroundResource(R.drawable.switch_off);
					}
				}
			}
		});
	}
	
	/**
	 * 广播提醒设置已改变
	 */
	private void notifyRemind() {
		// The intent carries only an action and no extras, so receivers learn that a setting
		// changed but not its new value.
		Intent intent = new Intent();
		intent.setAction(RemindService.ACTION_FOR_REMIND);
		sendBroadcast(intent);
	}
	
	private void notifyRemind2() {
		Intent intent = new Intent();
		intent.setAction(RemindService.ACTION_FOR_REMIND2);
		sendBroadcast(intent);
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity and still passes the event on to the superclass.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
