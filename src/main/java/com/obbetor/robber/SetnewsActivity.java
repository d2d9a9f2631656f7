/*
 * Settings screen for new-message alerts. It sets the title, shows a hint sentence with one phrase
 * coloured red, and toggles an on/off icon and a status text each time the switch row is tapped.
 * The toggle state lives only in the ischange field, which starts false. It is not saved anywhere,
 * so it resets every time the activity is created.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

public class SetnewsActivity extends Activity{

	private ImageView img_back;
	private TextView text_title;
	private ImageView imageView1;
	private View opentixing;
	private TextView setnews_text;
	private TextView setnews_textview;
	private boolean ischange = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setnews);
		stepview();
	}
	
	private void stepview(){
		// 顶部返回键
				img_back = (ImageView) findViewById(R.id.img_back);
				img_back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		setnews_textview = (TextView) findViewById(R.id.setnews_textview);
		
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText("消息设置");
		
		
		String str = "务，您可在设置>通知>抢到中手动设置。";
		// fstart is where the phrase begins in str and fend is one past its end, so the red span
		// covers exactly that phrase. The EXCLUSIVE_INCLUSIVE flag would also colour text inserted
		// right after it.
		int fstart = str.indexOf("设置>通知>抢到");
		int fend = fstart + "设置>通知>抢到".length();
		SpannableStringBuilder style_hint = new SpannableStringBuilder(
				str);
		style_hint.setSpan(new ForegroundColorSpan(Color.RED), fstart,
				fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		setnews_text = (TextView) findViewById(R.id.setnews_text);
		setnews_text.setText(style_hint);
		
		opentixing = findViewById(R.id.opentixing);
		opentixing.setOnClickListener(new opentixing());
	}
	
	public class opentixing implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Removing the background first means only the new image is drawn.
			imageView1.setBackgroundResource(0);
			// The state is read before it is flipped. The first tap (false) shows the open icon
			// and the "on" text, the second tap shows the closed icon, and so on alternately.
			if (ischange) {
				imageView1.setImageDrawable(getResources().getDrawable(
						R.drawable.more_close));
				setnews_textview.setText("新消息提醒已关闭");
			} else {
				imageView1.setImageDrawable(getResources().getDrawable(
								R.drawable.more_open));
				setnews_textview.setText("新消息提醒已开启");
			}
			ischange = !ischange;
		}
	}
}
