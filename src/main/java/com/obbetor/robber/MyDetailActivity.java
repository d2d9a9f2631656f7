/*
 * Shows and edits the logged-in user's profile held in MyApplication.user. initView fills the
 * rows, masks the phone number and starts a background fetch of the message list. Row taps open
 * editor activities, and their results come back through onActivityResult. Sex and city changes
 * are then sent to the server on worker threads, which report back to the handler as message codes
 * 1, 16, 17 and 18. The handler runs on the main thread and is the only place those network
 * results touch views or app.user. Leaving by the back icon or key returns result code 2 with the
 * shown nickname under "name", while logging out clears the session and opens LoginActivity.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetor.robber.bean.MessageDetail;
import com.obbetor.robber.net.Port;
import com.obbetor.robber.util.OtherUtillity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyDetailActivity extends Activity implements View.OnClickListener{

	/**
	 * Sex codes shared with app.user.sex and sent as the sex query parameter; any other stored
	 * value leaves the sex row untouched.
	 */
	public static final int male = 0;
	public static final int female = 1;
	
	/**
	 * Pending sex choice, set in onActivityResult before resetSex sends it. It is copied into
	 * app.user.sex only when the handler gets code 17, so the stored user changes only after the
	 * server answers.
	 */
	private int sex = 0;
	/**
	 * Written by the getMessages thread before it posts code 1; a value of 1 selects the
	 * unread-message icon.
	 */
	private int hasNoRead;
	private RelativeLayout relative_nickname,relative_secret,relative_number,relative_sex,
						   relative_birthday, relative_city;
	private Button btn_exit; 
	private TextView txt_nickname, txt_level_name, txt_sex, txt_birthday, txt_number,  txt_city;
	private ImageView img_sex, img_back, img_send_messege;
	private MyApplication app;
	
	/**
	 * Fields used by the getMessages worker thread; each call replaces them.
	 */
	private JSONArray jsonArray;
	private String urlPath;
	private HttpClient httpClient;
	/**
	 * City picked in CityActivity; resetCity sends it, and the handler's code 18 branch shows and
	 * stores it.
	 */
	private String city;
	
	/**
	 * Message codes: 1 after the message list loads, 16 when a modify request fails or returns an
	 * empty body, 17 when a sex change succeeds, 18 when a city change succeeds.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == 16){
				Toast.makeText(MyDetailActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 1){
				if(hasNoRead == 1)
					img_send_messege.setImageResource(R.drawable.feigechuanshuyou);
				else
					img_send_messege.setImageResource(R.drawable.message);
			}else if(msg.what == 17){
			
				Toast.makeText(MyDetailActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
				app.user.sex = sex;
				if(sex == female){
					img_sex.setImageResource(R.drawable.female);
					txt_sex.setText("女");
				}else{
					img_sex.setImageResource(R.drawable.male);
					txt_sex.setText("男");
				}
			}else if(msg.what == 18){
				txt_city.setText(city);
				MyApplication app = (MyApplication) getApplication();
				app.user.currentCity = city;
				Toast.makeText(MyDetailActivity.this, "城市修改成功！", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	};
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_detail);
		app = (MyApplication) getApplication();
		initView();
	}

	
	/**
	 * Caches views and fills them from app.user. app must already be set, as onCreate does, since
	 * every field read goes through it.
	 */
	private void initView() {
		
		img_send_messege = (ImageView)findViewById(R.id.img_send_messege);
		img_send_messege.setOnClickListener(this);
		// img_send_messege is assigned before this call because the code 1 reply from the fetch
		// sets its image.
		getMessages();
		
		relative_nickname = (RelativeLayout)findViewById(R.id.relative_nickname);
		relative_nickname.setOnClickListener(this);
		relative_secret = (RelativeLayout)findViewById(R.id.relative_secret);
		relative_secret.setOnClickListener(this);
		relative_number = (RelativeLayout)findViewById(R.id.relative_number);
		relative_number.setOnClickListener(this);
		relative_sex = (RelativeLayout)findViewById(R.id.relative_sex);
		relative_sex.setOnClickListener(this);
		relative_birthday = (RelativeLayout)findViewById(R.id.relative_birthday);
		relative_birthday.setOnClickListener(this);
		relative_city = (RelativeLayout)findViewById(R.id.relative_city);
		relative_city.setOnClickListener(this);
		btn_exit = (Button)findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		
		txt_level_name = (TextView)findViewById(R.id.txt_level_name);
		// The literal text "null" is treated like a missing value. The level row is blanked, while
		// the nickname, birthday and city rows keep whatever text they already show.
		if(app.user.level != null &&!app.user.level.equals("null"))
			txt_level_name.setText(app.user.level);
		else
			txt_level_name.setText("");
		
		
		txt_nickname = (TextView)findViewById(R.id.txt_nickname);
		if(app.user.nickName != null && !app.user.nickName.equals("null"))
			txt_nickname.setText(app.user.nickName);
		
		txt_sex = (TextView)findViewById(R.id.txt_sex);
		
		txt_birthday = (TextView)findViewById(R.id.txt_birthday);
		if(app.user.birthday != null && !app.user.birthday.equals("null"))
			txt_birthday.setText(app.user.birthday);
		
		txt_city = (TextView)findViewById(R.id.txt_city);
		if(app.user.currentCity != null && !app.user.currentCity.equals("null"))
			txt_city.setText(app.user.currentCity);
		
		txt_number = (TextView)findViewById(R.id.txt_number);
		// Keeps characters 0–2 and 8–10 with four asterisks in between, so "abcdefghijk" shows as
		// "abc****ijk". phoneNo must have at least 11 characters or substring throws.
		String temp1 = app.user.phoneNo.substring(0, 3);
		String temp2 = app.user.phoneNo.substring(8, 11);
		txt_number.setText(temp1+"****"+temp2);
		
		img_sex = (ImageView)findViewById(R.id.img_sex);
		if(app.user.sex == male){
			txt_sex.setText("男");
			img_sex.setImageResource(R.drawable.male);
		}else if(app.user.sex == female){
			txt_sex.setText("女");
			img_sex.setImageResource(R.drawable.female);
		}
		
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same result as the back key in onKeyDown: code 2 with the current nickname, so
				// the caller can show it.
				Intent intent = new Intent(MyDetailActivity.this, MyActivity.class);
				Bundle bundle = new Bundle();
				String nickname = txt_nickname.getText().toString();
				bundle.putString("name", nickname);
				intent.putExtras(bundle);
				setResult(2, intent);
				finish();
			}
		});
	}

	
	/**
	 * Fetches the user's list with a GET on a worker thread and rebuilds app.messageList from its
	 * "content" array.
	 */
	private void getMessages() {
		
		app =  (MyApplication) getApplication();
		urlPath = Port.BaseUrl+"orders/interface/getRobberedList?userId="+ app.user.userId;
		System.out.println(urlPath);
		
		httpClient = new DefaultHttpClient();
		
		new Thread(){
			public void run() {
				super.run();
				HttpGet get = new HttpGet(urlPath);
				
				HttpResponse httpResponse;
				try {
					httpResponse = httpClient.execute(get);
					HttpEntity entity = httpResponse.getEntity();
					if(entity != null){
						String result = EntityUtils.toString(entity);
						System.out.println(result);
						
						JSONObject json = new JSONObject(result);
						hasNoRead = json.getInt("hasNoRead");
						jsonArray = json.getJSONArray("content");
						// An empty array returns early, leaving app.messageList and the message
						// icon as they were.
						if(jsonArray.length() <= 0)
							return;
						else{
							// Cleared only after a non-empty reply is parsed, so a failed or empty
							// fetch keeps the old list.
							app.messageList.clear();
							for(int i=0; i< jsonArray.length(); i++){
							
								JSONObject cell = (JSONObject) jsonArray.get(i);
								MessageDetail messageDetail = new MessageDetail();
								
								String time = cell.getString("dt");
								// Keeps the hours and minutes of the part after the first space: a
								// "dt" whose second token is "14:05:33" gives "14:05".
								String result_s = time.split(" ")[1];
								String[] resultArray = result_s.split(":");
								String finalTime = resultArray[0]+":"+resultArray[1];

								String content =  "您在"+finalTime+"下手的\""+cell.getString("goodsName") + "\"已经在您仓库中" + "，请注意查收";
								messageDetail.setContent(content);
								
								String title = "恭喜"+cell.getString("goodsName") +"下手成功";
								messageDetail.setTitle(title);
								
								messageDetail.setReadType(cell.getBoolean("hasReadType"));
								messageDetail.setTime(cell.getString("dt"));
								messageDetail.number = cell.getInt("points");
								
								app.messageList.add(messageDetail);
							}
							
							// Posted only once the whole list is built; any JSON error jumps to
							// the catch without posting.
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}.start();
	}


	@Override
	public void onClick(View v) {
		// Every action runs only when OtherUtillity.canClick() returns true. Request codes 0, 1, 2
		// and 4 match the branches in onActivityResult.
		switch (v.getId()) {
		case R.id.img_send_messege:
			if(OtherUtillity.canClick()){
				// Resets the icon to the plain one before opening the message screen, dropping the
				// unread look.
				img_send_messege.setImageResource(R.drawable.message);
				Intent intent = new Intent(MyDetailActivity.this, SendMessageActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.relative_nickname:
			if(OtherUtillity.canClick()){
				Intent intent = new Intent(MyDetailActivity.this,NickNameActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
			
		case R.id.relative_secret:
			if(OtherUtillity.canClick()){
				Intent intent = new Intent(MyDetailActivity.this,PasswordActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.relative_sex:
			if(OtherUtillity.canClick()){
				Intent intent = new Intent(MyDetailActivity.this,DialogSexActivity.class);
				startActivityForResult(intent, 2);
			}
			break;
			
		case R.id.relative_birthday:
			if(OtherUtillity.canClick()){
				Intent intent = new Intent(MyDetailActivity.this,ChangeBirthActivity.class);
				startActivityForResult(intent, 1);
			}
			
			break;
			
		case R.id.relative_city:
			if(OtherUtillity.canClick()){
				Intent intent = new Intent(MyDetailActivity.this,CityActivity.class);
				startActivityForResult(intent, 4);
			}
			break;
			
		case R.id.relative_number:
			if(OtherUtillity.canClick()){
				Intent intent = new Intent(MyDetailActivity.this,TieNumberActivity.class);
				startActivity(intent);
			}
			
			break;
			
		case R.id.btn_exit:
			if(OtherUtillity.canClick()){
				//清空用户数据
				MyApplication app = (MyApplication) getApplication();
				app.user.clear();
				app.haveLogin = false;
				
				//SharedPreferences中关闭自动登录
				SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				
				editor.putBoolean("needAuto", false);
				// commit writes synchronously, so the flag is stored before the login screen
				// starts.
				editor.commit();
				
				MyActivity.instance.finish();
				
				Intent intent = new Intent(MyDetailActivity.this,LoginActivity.class);
				startActivity(intent);
				
				finish();
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For request 2, result 2 means male and result 1 means female; any other result sends
		// nothing.
		if(requestCode == 2 && resultCode == 2){
			//表示点击了男
			sex = male;
			resetSex();
		}else if(requestCode == 2 && resultCode == 1){
			sex = female;
			resetSex();
		}else if(requestCode == 0 && resultCode == 2){
			Bundle bundle =data.getExtras();
			String str =bundle.getString("name");
			// An empty name or birthday leaves the shown value unchanged; only the text view
			// changes here, not app.user.
			if(!str.equals("")){
				txt_nickname.setText(str);
			}

		}else if(requestCode == 1 && resultCode == 5){
			Bundle bundle =data.getExtras();
			String birthday =bundle.getString("birthday");
			if(!birthday.equals("")){
				txt_birthday.setText(birthday);
			}
			
		}else if(resultCode == 3){
			
		}else if(requestCode == 4){
			Bundle bundle =data.getExtras();
			city =bundle.getString("city");
			
			if(!city.equals("")){
				resetCity();
			}
		}
	}
	
	
	/**
	 * Posts userId and currentCity as a UTF-8 form body. An empty response body or any exception
	 * posts 16, any other body posts 18, and a missing entity posts nothing.
	 */
	private void resetCity() {
		final String urlPath = Port.BaseUrl + "user/interface/modify";
		
		final HttpClient httpClient = new DefaultHttpClient();
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("userId",	String.valueOf(app.user.userId)));
		params.add(new BasicNameValuePair("currentCity", city));
		
		new Thread(){
			public void run() {
				
				HttpPost post = new HttpPost(urlPath);
				
				try {
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(post);
					HttpEntity entity = httpResponse.getEntity();
					if(entity != null){
						String result = EntityUtils.toString(entity);
						System.out.println(result);
						if(result.equals("")){
							//返回消息号：16
							Message msg = handler.obtainMessage();
							msg.what = 16;
							handler.sendMessage(msg);
						}else{
							//返回消息号：18
							Message msg = handler.obtainMessage();
							msg.what = 18;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(16);
				}

			};
			
		}.start();
	}

	private void resetSex() {
		// Sends the change as query parameters, for example sex=1 for female. The success test
		// matches resetCity, with 17 in place of 18.
		final String urlPath = Port.BaseUrl + "user/interface/modify?userId="+ app.user.userId + "&sex=" + sex;
		System.out.println(urlPath);
		final HttpClient httpClient = new DefaultHttpClient();
		
		new Thread(){
			@Override
			public void run() {
				
				HttpGet get = new HttpGet(urlPath);
				

				try {
					HttpResponse httpResponse = httpClient.execute(get);
					HttpEntity entity = httpResponse.getEntity();
					if(entity != null){
						String result = EntityUtils.toString(entity);
						if(result.equals("")){
							//返回消息号：16
							Message msg = handler.obtainMessage();
							msg.what = 16;
							handler.sendMessage(msg);
						}else{
							//返回消息号：17
							Message msg = handler.obtainMessage();
							msg.what = 17;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(16);
				}
			}
		}.start();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns result 2 with the shown nickname before finishing, as the back icon does.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(MyDetailActivity.this, MyActivity.class);
			Bundle bundle = new Bundle();
			String nickname = txt_nickname.getText().toString();
			bundle.putString("name", nickname);
			intent.putExtras(bundle);
			setResult(2, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
