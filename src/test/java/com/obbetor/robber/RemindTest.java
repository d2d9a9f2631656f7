/*
 * Robolectric tests of the app's reminders. notifications() reads every notification posted to the
 * shadowed NotificationManager as "title:text" strings. Each test sets the server clock, drives
 * the main screen, and then polls that list or the interval cells with Phone.waitFor until the
 * expected text appears or the wait runs out. The first test logs in and saves an order, then
 * watches the 10:00 and 11:00 cells change and a win notification arrive. The others tap the two
 * reminder switches, check needRemind and needRemind2 and the notifications these raise, and check
 * that both flags come back after a restart.
 */
package com.obbetor.robber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** J4 interval timers and notifications, J5 reminder settings. */
public class RemindTest extends AppTest {

	/**
	 * Title and text are joined by a colon so a test can search one string, for example
	 * "提醒:新一场的抢到活动即将开始". A missing extra shows up as "null" in the joined text.
	 */
	static List<String> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> texts = new ArrayList<String>();
		for (Notification n : Shadows.shadowOf(manager).getAllNotifications())
			texts.add(n.extras.getString(Notification.EXTRA_TITLE) + ":" + n.extras.getString(Notification.EXTRA_TEXT));
		return texts;
	}

	@Test
	public void theClosingIntervalTellsItsWinsAndTheNextOneOpens() throws Exception {
		// 10:59:20 is forty seconds before 11:00, the moment both interval cells below are waited
		// on.
		server.setClock("10:59:20");
		final MainActivity main = mainScreen();
		login(main);
		call("orders/interface/save?goodsId=1&userId=1");
		Phone.waitFor("today's messages", () -> notifications().toString().contains("今日福利:今天的抢到活动已经开始")
				&& notifications().toString().contains("新店加入:秦淮影城今天起加入免费抢"), 30000);
		// Cell 2 holds the 10:00 interval and cell 3 the 11:00 one, as their expected texts show.
		Phone.waitFor("the close", () -> MainScreenTest.cells(main).get(2).equals("10:00\n已过期"), 45000);
		Phone.waitFor("the open", () -> MainScreenTest.cells(main).get(3).equals("11:00\n正在疯抢"), 3000);
		Phone.waitFor("the win", () -> notifications().toString().contains("您中奖啦！快去我的仓库查看吧！:您于"), 5000);
		// This is checked only after the win title has appeared, so the win notification has been
		// posted by now.
		assertTrue(notifications().toString().contains("抢到招牌盐水鸭一份！"));
	}

	@Test
	public void theSwitchesReachTheServiceAndSurviveARestart() throws Exception {
		server.setClock("10:57:00");
		MainActivity main = mainScreen();
		Phone.tap(main.findViewById(R.id.txt_remind));
		dialog_remindActivity dialog = (dialog_remindActivity) Phone.follow(main, 1000);
		Button next = (Button) dialog.findViewById(R.id.btn_remind_next);
		Phone.tap(next);
		assertTrue(app().needRemind);
		// Besides the flag, this checks that the button's background was created from switch_on.
		assertEquals(R.drawable.switch_on, Shadows.shadowOf(next.getBackground()).getCreatedFromResId());
		Phone.waitFor("the reminder", () -> notifications().toString().contains("提醒:新一场的抢到活动即将开始"), 3000);
		Phone.tap(dialog.findViewById(R.id.btn_remind_next2));
		Phone.waitFor("the round reminder", () -> notifications().toString().contains("提醒:新一轮的抢到活动已经开始"), 3000);

		Phone.closeAll();
		// The flag is cleared after every screen has closed, so only launching MainActivity can
		// set it back. The assertion therefore shows the flags are restored from what the switches
		// left behind.
		app().needRemind = false;
		Phone.launch(MainActivity.class);
		assertTrue(app().needRemind && app().needRemind2);
	}

	@Test
	public void theRoundReminderWaitsForAFirstIntervalAhead() throws Exception {
		// The server restarts from its bundled data with "[-2, -1, 0, 1, 2]" replaced by "[1, 2]".
		// If the bundled text lacks that exact string, replace changes nothing.
		server = Phone.server(robberserver.RobberServer.bundled().replace("\"intervalOffsets\": [-2, -1, 0, 1, 2]", "\"intervalOffsets\": [1, 2]"));
		server.setClock("10:30:00");
		MainActivity main = mainScreen();
		Phone.tap(main.findViewById(R.id.txt_remind));
		Phone.tap(Phone.follow(main, 1000).findViewById(R.id.btn_remind_next2));
		// First the test waits a second. Then everything queued on the main looper runs, so any
		// notification posted by then is counted and the empty list means none came.
		Thread.sleep(1000);
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(app().needRemind2 && notifications().isEmpty());
	}
}
