/*
 * Covers the entries of MoreActivity. open taps an entry, follows the screen it starts, and waits
 * up to 5 s until all the given texts appear, putting the expected and seen texts in the failure
 * message. Clearing the cache must empty both the files and the cache directories. The message
 * setting flips on each tap. Feedback needs a signed-in user, loads the earlier ideas, posts a new
 * idea dated today, and toasts a failure once the server stops.
 */
package com.obbetor.robber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** J27 more: clear cache, message setting, feedback, join us, about. */
public class MoreTest extends AppTest {

	private static Activity open(Activity from, int id, String... texts) throws Exception {
		Phone.tap(from.findViewById(id));
		final Activity screen = Phone.follow(from, 1000);
		Phone.waitFor(Arrays.toString(texts) + Phone.texts(screen), () -> Phone.texts(screen).containsAll(Arrays.asList(texts)), 5000);
		return screen;
	}

	@Test
	public void clearCacheSettingJoinUsAndAbout() throws Exception {
		MoreActivity more = (MoreActivity) open(mainScreen(), R.id.linear_more);
		// One file goes into each directory, so clearing must empty both: the sum of the two
		// listings has to be 0.
		new File(more.getFilesDir(), "a.txt").createNewFile();
		new File(more.getCacheDir(), "b.txt").createNewFile();
		Phone.tap(more.findViewById(R.id.linear_empty_cache));
		assertTrue(ShadowToast.showedToast("已清除缓存文件！"));
		assertEquals(0, more.getFilesDir().listFiles().length + more.getCacheDir().listFiles().length);

		// The message reminder starts off, and each tap of opentixing flips the text.
		Activity setting = open(more, R.id.linear_remind_message, "新消息提醒已关闭");
		Phone.tap(setting.findViewById(R.id.opentixing));
		assertTrue(Phone.texts(setting).contains("新消息提醒已开启"));
		Phone.tap(setting.findViewById(R.id.opentixing));
		assertTrue(Phone.texts(setting).contains("新消息提醒已关闭"));

		open(more, R.id.linear_join_us, "市场推广\n必须！冲劲十足\n会吃\n会玩\n会侃！", "文案策划", "会写会吃，欢迎加入");
		open(more, R.id.linear_about_rob, "免费抢", "版本 1.0");
	}

	@Test
	public void feedbackOnlyForASignedInUserAndItsIdeasStay() throws Exception {
		MoreActivity more = Phone.launch(MoreActivity.class);
		Phone.tap(more.findViewById(R.id.linear_feedback_suggestion));
		// Without a login, feedback only toasts and opens nothing.
		assertTrue(ShadowToast.showedToast("您还未登陆，请先登陆！"));
		signIn("13800000001", "123456");
		server.delay = 1000;
		Phone.tap(more.findViewById(R.id.linear_feedback_suggestion));
		Activity chat = Phone.follow(more, 1000);
		// The idea history comes from a slowed server and must not appear before the main thread
		// runs.
		assertTrue(unchangedUntilTheMainThreadRuns((ListView) chat.findViewById(R.id.chat_list)));
		Phone.waitFor("the history", () -> Phone.texts(chat).containsAll(Arrays.asList("亲，留下您的建议，我们会尽快回复您反馈的问题，注意查收哦！",
				"希望多些电影票", "好的，马上安排！")), 5000);
		((EditText) chat.findViewById(R.id.chat_bottom_edittext)).setText("多来点火锅");
		Phone.tap((Button) chat.findViewById(R.id.chat_bottom_sendbutton));
		assertTrue(AccountTest.toast("亲，您的意见已经提交，我们会及时给您回复，敬请等待。"));
		JSONArray ideas = new JSONArray(call("ideaReply/interface/getIdeaReply?userId=1"));
		// The last idea's ideaTime must start with today's date in yyyy-MM-dd form.
		assertTrue(ideas.getJSONObject(ideas.length() - 1).getString("ideaTime").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		// Reopening feedback shows both the earlier idea and the new one, so the new one is kept
		// on the server.
		open(more, R.id.linear_feedback_suggestion, "希望多些电影票", "多来点火锅");

		server.stop();
		((EditText) chat.findViewById(R.id.chat_bottom_edittext)).setText("再来点烤鸭");
		Phone.tap((Button) chat.findViewById(R.id.chat_bottom_sendbutton));
		// With the server stopped, sending gives the failure toast.
		assertTrue(AccountTest.toast("亲，提交失败，请检查网络或重新提交"));
	}
}
