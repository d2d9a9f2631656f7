/*
 * Shows a feedback chat between the user and the service. On creation it adds a greeting row, then
 * a background thread fetches the user's earlier ideas and replies and queues them onto the main
 * thread. The send button appends the typed idea at once and posts it to the server from another
 * thread. Both threads report back through the handle Handler with what codes 1 to 4, which
 * refreshes the list and shows toasts. Each message is a HashMap in chatList that MyChatAdapter
 * renders with the user's or the other side's layout, chosen by its person value.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetor.robber.net.Port;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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

/*
 * 
 * 意见反馈*/public class FeedbackActivity extends Activity{
	
	private ImageView img_back;
	private TextView text_title;
	// 聊天内容存储
	ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
	// 信息描述项目
	String[] from = { "text" };
	// 描述项目对应的view的id
	int[] date = { R.id.date_me, R.id.date_other };
	/**
	 * date and to are indexed by the person value, like layout: index 0 holds the ids in the
	 * user's own row item_me, index 1 those in item_other; MyChatAdapter reads date from this
	 * outer class because it keeps no copy of it.
	 */
	int[] to = { R.id.chatlist_text_me, R.id.chatlist_text_other };

	int[] layout = { R.layout.item_me, R.layout.item_other };
	protected ListView chatListView = null;
	protected Button chatSendButton = null;
	protected EditText editText = null;
	protected MyChatAdapter adapter;
	public static final int ME = 0;
	public static final int OTHER = 1;
	private int userId;
	private JSONArray jsonArray;
	private JSONObject jsonObject;
	private MyApplication app;

	/**
	 * Runs on the main thread and is the only place the list view is refreshed: 1 means history
	 * loaded, 2 a sent idea was accepted, 3 sending failed, 4 the history came back empty; 1 and 2
	 * also scroll to the last row, 3 keeps the position, and 4 does not notify the adapter at all.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				System.out.println("数据改变：" + chatList.size()); // 测试
				// 通知adapter数据改变了
				adapter.notifyDataSetChanged();
				// ListView直接跳到最后一条数据
				chatListView.setSelection(chatList.size() - 1);
			}else if (msg.what==2) {
				System.out.println("数据改变：" + chatList.size()); // 测试
				// 通知adapter数据改变了
				adapter.notifyDataSetChanged();
				// ListView直接跳到最后一条数据
				chatListView.setSelection(chatList.size() - 1);
				Toast.makeText(getApplicationContext(), "亲，您的意见已经提交，我们会及时给您回复，敬请等待。", Toast.LENGTH_SHORT).show();
			}else if (msg.what==3) {
				System.out.println("数据改变：" + chatList.size()); // 测试
				// 通知adapter数据改变了
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), "亲，提交失败，请检查网络或重新提交", Toast.LENGTH_SHORT).show();
			}else if (msg.what==4) {
				System.out.println("数据改变：" + chatList.size()); // 测试
				Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		app=(MyApplication) getApplication();
		userId=app.user.userId;
		text_title=(TextView)findViewById(R.id.text_title);
		text_title.setText("意见反馈");
		img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The list is replaced before the adapter is built below, so the adapter and both threads
		// share this one instance; since it is always empty at this point, getmessage runs on
		// every creation.
		chatList = new ArrayList<HashMap<String, Object>>();
		if (chatList.size() <= 0) {
			// getmessage adds the greeting synchronously, before the adapter exists; the fetched
			// rows arrive later through posted Runnables, which only run after onCreate has
			// returned and the adapter is set.
			getmessage();
		}
		// 和其他组件产生关联
		chatSendButton = (Button) findViewById(R.id.chat_bottom_sendbutton);
		editText = (EditText) findViewById(R.id.chat_bottom_edittext);
		chatListView = (ListView) findViewById(R.id.chat_list);
		adapter = new MyChatAdapter(this, chatList, layout, from, to);
		
		
		// 发送按钮监听器
		chatSendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 取得输入框中的文本（即要发送的信息）
				String myWord = editText.getText().toString();
				// 文本不为空才发送
				if (myWord.length() != 0) {
					// 发送完清空输入框
					editText.setText("");
					// nowTime is both shown in the new row and sent as ideaTime, so the list and
					// the server get the same minute-precision value.
					Date now = new Date();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					String nowTime = simpleDateFormat.format(now);

					// 添加文本到listview中
					FeedbackActivity.this.addTextToList(myWord, ME, "我      " + nowTime);
					
					// The row is already in the list before the request goes out and stays there
					// even if sending fails; code 3 only refreshes and warns.
					final String urlpath=Port.BaseUrl+"ideaReply/interface/save";
					System.out.println(urlpath);
					final HttpClient httpClient = new DefaultHttpClient();
					final List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
					params.add(new BasicNameValuePair("idea", myWord));
					params.add(new BasicNameValuePair("ideaTime", nowTime));
					// The request runs off the main thread, and the result travels back only as a
					// handle message, never by touching chatList here.
					new Thread(){
						public void run() {
							HttpPost httpPost = new HttpPost(urlpath);
							super.run();					
							try {
								httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
								HttpResponse httpResponse = httpClient.execute(httpPost);
								HttpEntity httpEntity = httpResponse.getEntity();
								String result = EntityUtils.toString(httpEntity);
								System.out.println(result);
								// Only a body of exactly "1" counts as accepted; any other body,
								// including an empty one, gives code 3, and so does any exception.
								if (result.equals("1")) {
									Message msg = new Message();
									msg.what=2;
									handle.sendMessage(msg);
								}else {
									Message msg = new Message();
									msg.what=3;
									handle.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handle.sendEmptyMessage(3);
							}
						}
					}.start();

				}
			}

		});
		
		chatListView.setAdapter(adapter);
	}

	/*
	 * 获取所有消息*/	private void getmessage() {

			Date now = new Date();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			String nowTime = simpleDateFormat.format(now);

			// 添加文本到listview中
			System.out.println(date);
			FeedbackActivity.this.addTextToList("亲，留下您的建议，我们会尽快回复您反馈的问题，注意查收哦！", OTHER, "抢到     " + nowTime);
			System.out.println("开始拉数据了");
				// userId goes into the query string as a plain number, e.g. userId 42 ends the
				// path with getIdeaReply?userId=42.
				final String path = Port.BaseUrl+"ideaReply/interface/getIdeaReply?"+"userId="+userId;
				
				System.out.println(path);
				new Thread() {
					public void run() {
						super.run();
						HttpClient hclient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(path);
						HttpResponse httpResponse;
						
						try {
							httpResponse = hclient.execute(httpGet);
							final HttpEntity httpEntity = httpResponse.getEntity();
							final String result = EntityUtils.toString(httpEntity);
							System.out.println(result);// 测试用
							
							// An empty body means no history and yields code 4; a non-empty body
							// must parse as a JSON array, otherwise the parse throws and only the
							// stack trace is printed, so no message reaches handle.
							if (result.length()>0) {
								jsonArray = new JSONArray(result);
								for (int i = 0; i < jsonArray.length(); i++) {
									jsonObject = (JSONObject) jsonArray.get(i);
									final String idea=jsonObject.getString("idea");
									final String reply=jsonObject.getString("reply");
									final String ideaTime=jsonObject.getString("ideaTime");
									final String replyTime=jsonObject.getString("createTime");
									// 列表只在主线程中改变
									handle.post(new Runnable() {
										public void run() {
											FeedbackActivity.this.addTextToList(idea, ME, ideaTime);
											// The reply is compared with the text "null", so an
											// entry with that reply adds only the user's idea row;
											// e.g. two entries of which one is answered give three
											// rows.
											if (!"null".equals(reply)) {
												FeedbackActivity.this.addTextToList(reply, OTHER, replyTime);
											}
										}
									});
								}
								Message msg = new Message();
								msg.what=1;
								handle.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what=4;
								handle.sendMessage(msg);
							}

						} catch (Exception e) {

							e.printStackTrace();
						}

					}

				}.start();
			
		}


	/* 向chatList中添加一条新消息 */
	protected void addTextToList(String text, int who, String date) {
		// 生成一个HashMap用于存储描述信息
		HashMap<String, Object> map = new HashMap<String, Object>();
		// 0：是用户发出  1：是对方
		map.put("person", who);
		// date is stored as ready-made display text for the row. addTextToList only appends and
		// never notifies the adapter, so it must run on the main thread and be followed by a
		// handle message for the change to show.
		map.put("date", date);
		// 聊天的内容
		map.put("text", text);
		// 向列表中增加一项并保藏起来
		chatList.add(map);
	}

	/**
	 * 退出时调用
	 */
	@Override
	protected void onDestroy() {
		// Clearing also empties the adapter's view of the rows, since both hold the same list
		// instance.
		super.onDestroy();
		// 置空 chatList
		chatList.clear();
	}

	/**
	 * 自定义适配器
	 */
	private class MyChatAdapter extends BaseAdapter {

		Context context = null;
		/**
		 * Same instance as the activity's chatList, so rows appended there show up after
		 * notifyDataSetChanged without any copying.
		 */
		ArrayList<HashMap<String, Object>> chatList = null;
		int[] layout;
		String[] from;
		int[] to;

		/* 构造函数 */
		public MyChatAdapter(Context context,
				ArrayList<HashMap<String, Object>> chatList, int[] layout,
				String[] from, int[] to) {
			this.context = context;
			this.chatList = chatList;
			this.layout = layout;
			this.from = from;
			this.to = to;
		}

		/* 重载函数 */
		public int getCount() {
			return chatList.size();
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return position;
		}

		/**
		 * Inflates a new row on every call with the layout picked by person. to and date are
		 * indexed by person directly, so person must be 0 or 1 or the lookup throws
		 * ArrayIndexOutOfBoundsException; the message text comes from key from[0], which is
		 * "text".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// 信息的持有者
			int who = (Integer) chatList.get(position).get("person");
			// 返回的view，根据信息的持有者为其选择布局
			// who : 0   me，  1 other
			View v = LayoutInflater.from(context).inflate(
					layout[who == 0 ? 0 : 1], null);

			// 装载holder
			ViewHolder holder = new ViewHolder();
			holder.textView = (TextView) v.findViewById(to[who]);
			// 为ViewHolder 绑定布局文件
			holder.daTextView = (TextView) v.findViewById(date[who]);
			holder.daTextView.setText("" + chatList.get(position).get("date"));
			// 设置聊天内容TextView
			holder.textView.setText(chatList.get(position).get(from[0])
					.toString());

			return v;
		}

		/**
		 * Only groups the two TextView lookups inside one getView call; it is not attached to the
		 * row view.
		 */
		class ViewHolder {
			// 聊天内容TextView
			TextView textView = null;
			TextView daTextView = null;

		}

	}

}
