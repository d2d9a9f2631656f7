/*
 * A menu screen where each row gets its own listener class. Most rows open another screen; the
 * cache row deletes stored files. The feedback row also requires a logged-in user, which it checks
 * on the shared MyApplication.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbetor.robber.util.OtherUtillity;

import java.io.File;

public class MoreActivity extends Activity {
	private ImageView img_back;
	private View linear_empty_cache, linear_remind_message,
			linear_feedback_suggestion, linear_join_us, linear_about_rob;

	protected void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		stepview();

	}

	private void stepview() {
				
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				MoreActivity.this.finish();
			}
		});
		
		linear_empty_cache = findViewById(R.id.linear_empty_cache);
		// Clearing walks three locations in turn: the internal files directory, the internal cache
		// and the external cache.
		linear_empty_cache.setOnClickListener(new empty());
		
		linear_remind_message = findViewById(R.id.linear_remind_message);
		linear_remind_message.setOnClickListener(new setnews());
		
		linear_feedback_suggestion = findViewById(R.id.linear_feedback_suggestion);
		linear_feedback_suggestion.setOnClickListener(new feedback());
		
		linear_join_us = findViewById(R.id.linear_join_us);
		linear_join_us.setOnClickListener(new joinus());
		
		linear_about_rob = findViewById(R.id.linear_about_rob);
		linear_about_rob.setOnClickListener(new aboutus());
		

	}

	// 清除缓存
	private class empty implements OnClickListener {

		public void onClick(View v) {
			MyApplication app=(MyApplication) getApplication();
			// getFilesDir is emptied too, not only the caches, so everything the app stored there
			// is removed.
			deleteFilesByDirectory(app.getFilesDir());
			deleteFilesByDirectory(app.getCacheDir());
			// getExternalCacheDir returns null when external storage is unavailable. The null
			// check in deleteFilesByDirectory then skips it.
			deleteFilesByDirectory(app.getExternalCacheDir());
			
			Toast.makeText(MoreActivity.this, "已清除缓存文件！", Toast.LENGTH_SHORT).show();
		}

		// 删除文件夹下的所有文件
		private void deleteFilesByDirectory(File directory) {
			// Deletion is depth-first: each child is emptied by recursion before delete is called
			// on it, because File.delete fails on a non-empty directory. For plain files the
			// recursive call does nothing. The top directory itself is kept; only its contents go.
			if (directory != null && directory.exists() && directory.isDirectory()) {
				for (File item : directory.listFiles()) {
					deleteFilesByDirectory(item);
					item.delete();
				}
			}
		}
	}

	// 推送消息设置
	private class setnews implements OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),
					SetnewsActivity.class);
			MoreActivity.this.startActivity(intent);
		}

	}

	// 反馈与建议
	private class feedback implements OnClickListener {

		public void onClick(View v) {
			if(OtherUtillity.canClick()){
				MyApplication app = (MyApplication) MoreActivity.this.getApplication();
				// A userId of -1 counts as not logged in and shows a toast. Any other id opens the
				// feedback screen, but only after OtherUtillity.canClick() returns true.
				if(app.user.userId!=-1){
					Intent intent = new Intent(MoreActivity.this,FeedbackActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(MoreActivity.this, "您还未登陆，请先登陆！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 加入我们
	private class joinus implements OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),
					JoinusActivity.class);
			MoreActivity.this.startActivity(intent);
		}
	}

	// 关于抢吧
	private class aboutus implements OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),
					AboutusActivity.class);
			MoreActivity.this.startActivity(intent);
		}

	}

}
