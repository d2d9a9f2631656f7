/*
 * Shows the screen after a successful grab and offers sharing to Sina Weibo, QQ, WeChat and WeChat
 * Moments through ShareSDK. Each share icon routes to onClick, which builds platform-specific
 * share parameters from app.textForShare and app.picUrlForShare, attaches a result listener and
 * calls share. Other controls either close the screen, open MyActivity, or swap the share panel
 * for the finish panel. The back key closes the screen only when OtherUtillity.canClick allows it.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obbetor.robber.util.OtherUtillity;

import java.util.HashMap;

/** 
 * @description  用户抢购活动成功时的界面
 *
 */
public class RobSuccessActivity extends Activity implements View.OnClickListener {

	private TextView text_back;
	private LinearLayout linear_share;
	private LinearLayout linear_finish;
	private TextView text_quit_share;
	private TextView txt_goto_rob;
	private TextView txt_goto_store;
	private ImageView img_sina_share;
	private ImageView img_qq_share;
	private ImageView img_weixin_share;
	private ImageView img_friends_share;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rob_success);
		initView();
		// initView runs before app is assigned, but the listeners read app only when tapped, which
		// happens after onCreate returns.
		ShareSDK.initSDK(getApplicationContext());
		app = (MyApplication) getApplication();
	}

	private void initView() {
		text_back = (TextView) findViewById(R.id.txt_back);
		
		txt_goto_rob = (TextView) findViewById(R.id.txt_goto_rob);
		txt_goto_rob.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});//继续抢购
		
		txt_goto_store = (TextView) findViewById(R.id.txt_goto_store);
		txt_goto_store.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing after starting MyActivity removes this screen from the back stack, so
				// back from the store does not return here.
				Intent intent = new Intent(RobSuccessActivity.this,MyActivity.class);
				startActivity(intent);
				finish();
			}
		});//进入我的仓库

		text_quit_share = (TextView) findViewById(R.id.text_quit_share);
		linear_finish = (LinearLayout) findViewById(R.id.linear_finish);
		linear_share = (LinearLayout) findViewById(R.id.linear_share);
		// Dismissing the share offer hides the share panel and shows the finish panel in its
		// place.
		text_quit_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linear_share.setVisibility(View.GONE);
				linear_finish.setVisibility(View.VISIBLE);
			}
		});
		text_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		img_sina_share = (ImageView) findViewById(R.id.img_sina_share);
		img_sina_share.setOnClickListener(this);
		
		img_qq_share = (ImageView) findViewById(R.id.img_qq_share);
		img_qq_share.setOnClickListener(this);
		
		img_weixin_share = (ImageView) findViewById(R.id.img_weixin_share);
		img_weixin_share.setOnClickListener(this);
		
		img_friends_share = (ImageView) findViewById(R.id.img_friends_share);
		img_friends_share.setOnClickListener(this);

	}

	/**
	 * Handles only the four share icons; any other id falls through the switch with no effect.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_sina_share:
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			sp.setText(app.textForShare);
			sp.setImageUrl(app.picUrlForShare);
			// All three callbacks are empty, so the Weibo result is never shown to the user.
			sina.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {}
				
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {}
			});
			sina.SSOSetting(true);
			sina.share(sp);
			break;
		case R.id.img_qq_share:
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			QQ.ShareParams qqParams = new QQ.ShareParams();
			// QQ, WeChat and Moments all use share type 4; Weibo sets no type and shares only text
			// and an image.
			qqParams.setShareType(4);
			qqParams.setTitle("不要钱，免费抢！");
			qqParams.setText(app.textForShare);
			qqParams.setImageUrl(app.picUrlForShare);//Http的图片链接
			// QQ gets both a title link and a content link, both pointing to the same app page.
			qqParams.setTitleUrl("http://www.wandoujia.com/apps/com.obbetor.robber");
			qqParams.setUrl("http://www.wandoujia.com/apps/com.obbetor.robber");
			qq.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {}
				
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {}
			});
			qq.SSOSetting(true);
			qq.share(qqParams);
			break;
		case R.id.img_weixin_share:
			// The WeChat platforms are fetched with the activity as context, unlike Weibo and QQ,
			// which use the name-only overload.
			Platform weixin = ShareSDK.getPlatform(RobSuccessActivity.this,Wechat.NAME);
			Wechat.ShareParams wcs = new Wechat.ShareParams();
			wcs.setShareType(4);
			wcs.setTitle("不要钱，免费抢！");
			wcs.setText(app.textForShare);
			wcs.setImageUrl(app.picUrlForShare);
			wcs.setUrl("http://www.wandoujia.com/apps/com.obbetor.robber");
			// These callbacks only print to standard output; the user sees no result.
			weixin.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					System.out.println("waht's wrong?");
				}
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					System.out.println("It's OK.");
				}
				@Override
				public void onCancel(Platform arg0, int arg1) {
					System.out.println("It's cancel");
				}
			});
			weixin.SSOSetting(true);
			weixin.share(wcs);
			break;
		case R.id.img_friends_share:
			Platform friends = ShareSDK.getPlatform(RobSuccessActivity.this,WechatMoments.NAME);
			WechatMoments.ShareParams wms = new WechatMoments.ShareParams();
			wms.setShareType(4);
			// Moments sets no title, so the slogan is put on its own line ahead of the share text
			// instead.
			wms.setText("不要钱，免费抢！\n"+app.textForShare);
			wms.setImageUrl(app.picUrlForShare);
			wms.setUrl("http://www.wandoujia.com/apps/com.obbetor.robber");
			friends.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					System.out.println("waht's wrong?");
				}
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					System.out.println("It's OK.");
				}
				@Override
				public void onCancel(Platform arg0, int arg1) {
					System.out.println("It's cancel");
				}
			});
			friends.SSOSetting(true);
			friends.share(wms);
			break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity only when canClick returns true, yet the event is still
		// passed to super, so the default back handling also applies.
		if(keyCode == KeyEvent.KEYCODE_BACK && OtherUtillity.canClick()){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
