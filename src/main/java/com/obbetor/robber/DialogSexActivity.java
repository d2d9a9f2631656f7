/*
 * Shows female, male and cancel rows and closes with a result code naming the choice, leaving the
 * caller to act on it.
 */
package com.obbetor.robber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/*
 * 选择性别dialog
 */
@SuppressLint("NewApi")
public class DialogSexActivity extends Activity implements View.OnClickListener {

	private LinearLayout linear_female;
	private LinearLayout linear_male;
	private LinearLayout linear_cancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_sex);
		
		// Each row is its own click target; onClick tells them apart by view id.
		linear_female = (LinearLayout) findViewById(R.id.linear_female);
		linear_female.setOnClickListener(this);
		linear_male = (LinearLayout) findViewById(R.id.linear_male);
		linear_male.setOnClickListener(this);
		linear_cancle = (LinearLayout) findViewById(R.id.linear_cancle);
		linear_cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the three rows are registered with this listener, and each branch finishes the
		// screen.
		int id = v.getId();
		
		if (R.id.linear_female == id) {
			// Result codes are 1 for female, 2 for male and 3 for cancel, none of them
			// Activity.RESULT_CANCELED, so the caller can tell a choice from a result left unset.
			setResult(1);
			finish();
		} else if (R.id.linear_male == id) {
			setResult(2);
			finish();
		}else if (R.id.linear_cancle == id) {
			setResult(3);
			finish();
		}
	}

	/*
	 * 监听按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports 3, the same code as the cancel row, so the caller cannot tell
		// backing out from cancelling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(3);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
