/*
 * A profile screen that shows the nickname, level and remaining buy count from the shared
 * MyApplication user, and sends each tapped entry to its own screen. A static instance field lets
 * other code reach the most recently created activity. Only the txt_ico entry opens
 * MyDetailActivity for a result, so only a nickname changed through it is shown on return.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetor.robber.util.OtherUtillity;

public class MyActivity extends Activity implements OnClickListener{
	private TextView  txt_ico, txt_nickname, txt_level,txt_integral,txt_times_remind,txt_on_forced;
	private LinearLayout linear_get_ready,linear_action,linear_miss; 
	private View sendmessage;
	private TextView text_back;
	/**
	 * Set in onCreate and never cleared here, so it keeps pointing at the last created MyActivity
	 * even after that activity finishes.
	 */
	public static MyActivity instance = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		instance = this;
		initView();
	}

	private void initView() {
		txt_nickname = (TextView) findViewById(R.id.txt_nickname);
		MyApplication app = (MyApplication)MyActivity.this
				.getApplication();
		// A null nickname and the literal text "null" both show the placeholder, since the user
		// fields are filled with getString from server JSON.
		if (app.user.nickName!= null&&!app.user.nickName.equals("null")) {
			txt_nickname.setText(app.user.nickName);
		} else {
			txt_nickname.setText("未设置");
		}

		txt_level = (TextView) findViewById(R.id.txt_level);
		// Level follows the same rule, but a missing level shows an empty label instead of a
		// placeholder.
		if (app.user.level!= null&&!app.user.level.equals("null")) {
			txt_level.setText(app.user.level);
		} else {
			txt_level.setText("");
		}
		
		txt_times_remind = (TextView)findViewById(R.id.txt_times_remind);
		// canBuyTimes is an int, so it is always shown, 0 included.
		txt_times_remind.setText(String.valueOf(app.user.canBuyTimes));

		txt_ico = (TextView) findViewById(R.id.txt_ico);
		txt_ico.setOnClickListener(this);
		sendmessage = findViewById(R.id.sendmessage);
		sendmessage.setOnClickListener(this);
		
		txt_integral = (TextView)findViewById(R.id.txt_integral);
		txt_integral.setOnClickListener(this);
	
		txt_on_forced = (TextView)findViewById(R.id.txt_on_forced);
		txt_on_forced.setOnClickListener(this);
		
		linear_get_ready = (LinearLayout)findViewById(R.id.linear_get_ready);
		linear_get_ready.setOnClickListener(this);
		linear_action = (LinearLayout)findViewById(R.id.linear_action);
		linear_action.setOnClickListener(this);
		linear_miss = (LinearLayout)findViewById(R.id.linear_miss);
		linear_miss.setOnClickListener(this);
		
		text_back = (TextView) findViewById(R.id.txt_back);
		text_back.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {				
				MyActivity.this.finish();				
			}
			
		});
		
	}

	

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_ico:
			Intent intent=new Intent(this,MyDetailActivity.class);
			// Request code 0 pairs with the check in onActivityResult.
			startActivityForResult(intent, 0);
			break;
			
		case R.id.sendmessage:
			// Started without a result, so a nickname edited through this entry does not refresh
			// the label here.
			Intent intent2 = new Intent(this, MyDetailActivity.class);
			startActivity(intent2);
			break;
			
		case R.id.txt_integral:
			Intent intent3=new Intent(this,MyIntegralActivity.class);
			startActivity(intent3);
			break;
			
		case R.id.txt_on_forced:
			Intent intent4=new Intent(this,OnFocusActivity.class);
			startActivity(intent4);
			break;
			
		case R.id.linear_get_ready:
			Intent intent5 = new Intent(this,GetReadyActivity.class);
			startActivity(intent5);
			break;
		case R.id.linear_action:
			Intent intent6 = new Intent(this,ActionActivity.class);
			startActivity(intent6);
			break;
		case R.id.linear_miss:
			// linear_miss is the only entry gated by OtherUtillity.canClick().
			if(OtherUtillity.canClick()){
				Intent intent7 = new Intent(this,OverDueActivity.class);
				startActivity(intent7);
			}		
			
			break;
		default:
			break;
		
		}		
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 2 for request 0 carries a new name, and an empty name leaves the label
		// unchanged.
		if(requestCode==0&&resultCode==2){
			String name = data.getExtras().getString("name");
			if(!name.equals("")){
				txt_nickname.setText(name);
			}	
		}	
	}
	
	
}
