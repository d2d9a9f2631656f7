/*
 * Covers MyActivity and the screens behind it with user 1 signed in. myPage signs in through
 * LoginActivity and launches MyActivity, keeping it in my for later checks. profile opens
 * MyDetailActivity and waits until user 1's details are shown. Edit tests change a field on its
 * own screen, give the result back to the profile, and then read the same field from the server
 * through call() to prove it was saved. click lays out a list before clicking so its child rows
 * exist.
 */
package com.obbetor.robber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Arrays;

/** J19-J26: my page, profile edits, messages, points, favourites, footprints, coupons, missed goods. */
public class MyPagesTest extends AppTest {

	/**
	 * Holds the MyActivity most recently launched. Later steps read started intents from it,
	 * follow screens opened from it, or check that it finished on logout.
	 */
	private MyActivity my;

	/** User 1 signed in, on my page, as the main screen opens it after a login. */
	private MyActivity myPage() throws Exception {
		signIn("13800000001", "123456");
		return my = Phone.launch(MyActivity.class);
	}

	/** Opens the screen behind an entry and waits until it shows the texts. */
	private static Activity open(Activity from, int id, String... texts) throws Exception {
		Phone.tap(from.findViewById(id));
		final Activity screen = Phone.follow(from, 1000);
		Phone.waitFor(Arrays.toString(texts) + Phone.texts(screen), () -> Phone.texts(screen).containsAll(Arrays.asList(texts)), 5000);
		return screen;
	}

	private MyDetailActivity profile() throws Exception {
		// Among the texts waited for, the phone number is expected masked with four stars.
		return (MyDetailActivity) open(myPage(), R.id.txt_ico, "小强盗", "青铜强盗", "男", "1990-01-01", "南京市", "138****001");
	}

	private static void click(ListView list, int position) {
		list.measure(0, 0);
		// An unlaid ListView has no children, so getChildAt would return null without this layout.
		list.layout(0, 0, 360, 640);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void myPageShowsTheUserAndOpensEachEntry() throws Exception {
		assertTrue(Phone.texts(myPage()).containsAll(Arrays.asList("小强盗", "青铜强盗", "3")));
		int[] entries = { R.id.txt_ico, R.id.sendmessage, R.id.txt_integral, R.id.txt_on_forced,
				R.id.linear_get_ready, R.id.linear_action, R.id.linear_miss };
		Class<?>[] screens = { MyDetailActivity.class, MyDetailActivity.class, MyIntegralActivity.class,
				OnFocusActivity.class, GetReadyActivity.class, ActionActivity.class, OverDueActivity.class };
		// Each entry must start the screen at the same index. getNextStartedActivity consumes each
		// intent, so the next iteration sees only its own.
		for (int i = 0; i < entries.length; i++) {
			Phone.tap(my.findViewById(entries[i]));
			assertEquals(screens[i].getName(), Shadows.shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void profileShowsUnreadWinsAndLogsOut() throws Exception {
		// The order is saved before the profile opens, so the unread icon feigechuanshuyou
		// appears.
		call("orders/interface/save?goodsId=1&userId=1");
		final MyDetailActivity profile = profile();
		final ImageView icon = (ImageView) profile.findViewById(R.id.img_send_messege);
		Phone.waitFor("the unread icon", () -> icon.getDrawable() != null
				&& Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.feigechuanshuyou, 3000);
		Phone.tap(profile.findViewById(R.id.btn_exit));
		assertTrue(Phone.follow(profile, 1000) instanceof LoginActivity);
		// Logout goes to LoginActivity, finishes my page, clears haveLogin and stores needAuto as
		// false. Because the default passed to getBoolean is true, a missing key would fail the
		// check.
		assertTrue(my.isFinishing() && !app().haveLogin && !prefs("user").getBoolean("needAuto", true));
	}

	@Test
	public void nicknameOfFourToSixCharactersNotTaken() throws Exception {
		MyDetailActivity profile = profile();
		NickNameActivity nick = (NickNameActivity) open(profile, R.id.relative_nickname);
		// The three names give three toasts in order: three characters is too short, "江湖大盗"
		// already belongs to another user, and five characters is accepted.
		for (String name : new String[] { "强盗王", "江湖大盗", "金陵强盗王" }) {
			AccountTest.type(nick, R.id.edit_nickname, name);
			Phone.tap(nick.findViewById(R.id.txt_OK));
		}
		assertTrue(AccountTest.toast("昵称命名长度有误！") && AccountTest.toast("该昵称已使用！") && AccountTest.toast("修改昵称成功！"));
		// After the rename, a login with the new nickname as user name returns user 1.
		assertTrue(call("user/interface/login?userName=金陵强盗王&password=123456").contains("\"userId\":1"));
		AccountTest.type(nick, R.id.edit_nickname, "七个字的昵称呀");
		// A seven-character name is tried and the screen is left. The profile still shows the
		// accepted name, so the rejected one was not saved.
		Phone.tap(nick.findViewById(R.id.txt_OK));
		Phone.tap(nick.findViewById(R.id.img_back));
		Phone.giveResult(profile, nick);
		assertEquals("金陵强盗王", ((TextView) profile.findViewById(R.id.txt_nickname)).getText().toString());
	}

	@Test
	public void passwordChangesWhenTheOldOneMatches() throws Exception {
		Activity password = open(profile(), R.id.relative_secret);
		// Each row holds the old password, the new one, its repeat and the expected toast. They
		// try a wrong old password, a too-short new one, a mismatched repeat, and finally a valid
		// change.
		String[][] tries = { { "000000", "abcdef", "abcdef", "原密码有误！" }, { "123456", "abc", "abc", "新密码设置长度不正确！" },
				{ "123456", "abcdef", "abcdeg", "新密码设置不正确！" }, { "123456", "abcdef", "abcdef", "修改成功！" } };
		for (String[] t : tries) {
			AccountTest.type(password, R.id.edit_old_password, t[0]);
			AccountTest.type(password, R.id.edit_new_password, t[1]);
			AccountTest.type(password, R.id.edit_new_again, t[2]);
			Phone.tap(password.findViewById(R.id.txt_OK));
			assertTrue(AccountTest.toast(t[3]));
		}
		// The server's log never contains the literal new password, yet a login with it succeeds
		// afterwards.
		assertFalse(server.log.toString().contains("abcdef"));
		assertTrue(call("user/interface/login?userName=13800000001&password=abcdef").contains("\"userId\":1"));
	}

	@Test
	public void sexIsSavedAndShown() throws Exception {
		final MyDetailActivity profile = profile();
		Activity sex = open(profile, R.id.relative_sex);
		Phone.tap(sex.findViewById(R.id.linear_female));
		Phone.giveResult(profile, sex);
		Phone.waitFor("女", () -> "女".equals(((TextView) profile.findViewById(R.id.txt_sex)).getText().toString()), 3000);
		// Choosing female is stored on the server as sex 1.
		assertTrue(call("user/interface/login?userName=13800000001&password=123456").contains("\"sex\":1"));

		Activity birth = open(profile, R.id.relative_birthday);
		long now = android.os.SystemClock.uptimeMillis();
		// A touch outside the window at -10,-10 finishes the birthday screen without a change.
		birth.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
		assertTrue(birth.isFinishing());
		Phone.giveResult(profile, birth);
		// The sleep gives any late save time to arrive before the profile, the server and a fresh
		// MyDetailActivity are checked for the unchanged sex.
		Thread.sleep(1000);
		assertEquals("女", ((TextView) profile.findViewById(R.id.txt_sex)).getText().toString());
		assertTrue(call("user/interface/login?userName=13800000001&password=123456").contains("\"sex\":1"));
		assertEquals("女", ((TextView) Phone.launch(MyDetailActivity.class).findViewById(R.id.txt_sex)).getText().toString());
	}

	@Test
	public void birthdayFromTheSpinnersWithTheMonthsLengths() throws Exception {
		MyDetailActivity profile = profile();
		Activity birth = open(profile, R.id.relative_birthday);
		Spinner year = (Spinner) birth.findViewById(R.id.spinner_year), month = (Spinner) birth.findViewById(R.id.spinner_month),
				day = (Spinner) birth.findViewById(R.id.spinner_day);
		// Each row is a year index, a month index and the expected number of days. Year index 100
		// with month index 1 gives 29 days and year 101 gives 28; month index 3 gives 30 and month
		// index 0 gives 31. The spinners refill through their listeners, hence the waits.
		int[][] lengths = { { 100, 1, 29 }, { 101, 1, 28 }, { 101, 3, 30 }, { 101, 0, 31 } };
		for (int[] l : lengths) {
			year.setSelection(l[0]);
			Phone.waitFor("the months", () -> month.getAdapter() != null && month.getAdapter().getCount() == 12, 1000);
			month.setSelection(l[1]);
			Phone.waitFor("the days", () -> day.getAdapter() != null && day.getAdapter().getCount() == l[2], 1000);
		}
		// Day index 8 selects the item "9".
		day.setSelection(8);
		Phone.waitFor("the day", () -> "9".equals(day.getSelectedItem()), 1000);
		Phone.tap(birth.findViewById(R.id.btn_OK));
		assertTrue(AccountTest.toast("修改成功！"));
		Phone.tap(birth.findViewById(R.id.img_back));
		Phone.giveResult(profile, birth);
		assertEquals("2001-01-09", ((TextView) profile.findViewById(R.id.txt_birthday)).getText().toString());
		assertTrue(call("user/interface/login?userName=13800000001&password=123456").contains("\"interBirthday\":\"2001-01-09\""));
	}

	@Test
	public void cityFromTheLetteredList() throws Exception {
		final MyDetailActivity profile = profile();
		Activity city = open(profile, R.id.relative_city, "A", "安康市");
		ListView cities = (ListView) city.findViewById(R.id.lv_city);
		// Position 0 is the "A" heading and leaves the screen open. Position 29 is 北京市.
		cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
		assertTrue(!city.isFinishing());
		cities.performItemClick(cities.getAdapter().getView(29, null, cities), 29, 29);
		Phone.giveResult(profile, city);
		Phone.waitFor("北京市", () -> "北京市".equals(((TextView) profile.findViewById(R.id.txt_city)).getText().toString()), 3000);
		assertTrue(call("user/interface/login?userName=13800000001&password=123456").contains("\"currentCity\":\"北京市\""));
	}

	@Test
	public void phoneChangesAfterAnSmsCode() throws Exception {
		Activity tie = open(profile(), R.id.relative_number);
		AccountTest.type(tie, R.id.edit_old_number, "13800000002");
		Phone.tap(tie.findViewById(R.id.txt_get_captcha));
		// A wrong old number is refused before any code is sent.
		assertTrue(AccountTest.toast("原手机号码有误！"));
		AccountTest.type(tie, R.id.edit_old_number, "13800000001");
		AccountTest.type(tie, R.id.edit_new_number, "13800000009");
		Phone.tap(tie.findViewById(R.id.txt_get_captcha));
		// AccountTest.sms gives the code sent to the new number.
		AccountTest.type(tie, R.id.edit_captcha, AccountTest.sms("13800000009"));
		// The confirm button is found by its text "确定" with findText.
		Phone.tap(findText(tie.getWindow().getDecorView(), "确定"));
		assertTrue(AccountTest.toast("绑定成功！"));
		assertEquals("13800000009", app().user.phoneNo);
		assertTrue(call("user/interface/login?userName=13800000009&password=123456").contains("\"userId\":1"));
	}

	@Test
	public void messagesAreReadTappedAwayAndCleared() throws Exception {
		call("orders/interface/save?goodsId=1&userId=1");
		call("orders/interface/save?goodsId=2&userId=1");
		MyDetailActivity profile = profile();
		// The app's messageList must reach 4 entries before the messages screen is opened.
		Phone.waitFor("the messages", () -> app().messageList.size() == 4, 3000);
		Activity messages = open(profile, R.id.img_send_messege, "恭喜招牌盐水鸭下手成功", "恭喜电影票一张下手成功", "恭喜午夜场电影下手成功");
		// Opening the messages marks them read on the server, so hasNoRead becomes 0.
		Phone.waitFor("read on the server", () -> call("orders/interface/getRobberedList?userId=1").contains("\"hasNoRead\":0"), 3000);
		ListView list = (ListView) messages.findViewById(R.id.lv_message);
		click(list, 0);
		// Tapping row 0 leaves 3 rows, and 午夜场电影 then disappears from the server's list.
		assertEquals(3, list.getCount());
		Phone.waitFor("one cleared", () -> !call("orders/interface/getRobberedList?userId=1").contains("午夜场电影"), 3000);
		Phone.tap(messages.findViewById(R.id.clearMessage));
		// Clearing empties the list at once, and the server's content becomes [] afterwards.
		assertEquals(0, list.getCount());
		Phone.waitFor("all cleared", () -> call("orders/interface/getRobberedList?userId=1").contains("\"content\":[]"), 3000);
	}

	@Test
	public void pointsRecordsTheirNetTotalAndTheRules() throws Exception {
		call("orders/interface/save?goodsId=1&userId=1");
		Activity points = open(myPage(), R.id.txt_integral, "招牌盐水鸭", "注册奖励", "兑换抢劫次数");
		// The header shows 25, the net total of the listed records.
		assertEquals("25", ((TextView) points.findViewById(R.id.txt_integral)).getText().toString());
		Phone.tap(points.findViewById(R.id.linear_integal_rule));
		android.app.Dialog rules = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(rules.isShowing());
		// The rules dialog's agreement_OK hides it again.
		Phone.tap(rules.findViewById(R.id.agreement_OK));
		assertTrue(!rules.isShowing());
	}

	@Test
	public void favouritesAndFootprintsOpenTheirGoods() throws Exception {
		call("MyStore/interface/save?goodsId=2&userId=1");
		Activity favourites = open(myPage(), R.id.txt_on_forced, "电影票一张");
		final ImageView picture = (ImageView) ((ListView) favourites.findViewById(R.id.lv_on_focus)).getChildAt(0)
				.findViewById(R.id.img_background);
		// The favourite's picture loads from the server on another thread.
		Phone.waitFor("the picture", () -> picture.getDrawable() != null, 5000);
		click((ListView) favourites.findViewById(R.id.lv_on_focus), 0);
		assertEquals(2, Phone.follow(favourites, 1000).getIntent().getExtras().getInt("goodsIds"));

		// Footprints load from a slowed server, so the list must stay unchanged until the main
		// thread runs.
		server.delay = 1000;
		Phone.tap((my = Phone.launch(MyActivity.class)).findViewById(R.id.linear_get_ready));
		Activity footprints = Phone.follow(my, 1000);
		assertTrue(unchangedUntilTheMainThreadRuns((ListView) footprints.findViewById(R.id.lv_get_ready)));
		Phone.waitFor("the footprints", () -> Phone.texts(footprints).containsAll(Arrays.asList("电影票一张", "秦淮影城")), 5000);
		click((ListView) footprints.findViewById(R.id.lv_get_ready), 0);
		assertEquals(2, Phone.follow(footprints, 1000).getIntent().getExtras().getInt("goodsIds"));
	}

	@Test
	public void couponsUnderThreeTabsAndTheQrCodeOfAnUnusedOne() throws Exception {
		call("orders/interface/save?goodsId=1&userId=1");
		Activity coupons = open(myPage(), R.id.linear_action, "招牌盐水鸭", "2026-01-01至2099-12-31", "查看券码 >");
		// The unused tab shows first, with a "查看券码 >" link. The used tab lists 茉莉花茶 and the
		// expired tab 午夜场电影.
		Phone.tap(coupons.findViewById(R.id.txt_have_consume));
		Phone.waitFor("used", () -> Phone.texts(coupons).contains("茉莉花茶"), 3000);
		Phone.tap(coupons.findViewById(R.id.txt_invalid));
		Phone.waitFor("expired", () -> Phone.texts(coupons).contains("午夜场电影"), 3000);
		Phone.tap(coupons.findViewById(R.id.txt_no_consume));
		Phone.waitFor("unused", () -> Phone.texts(coupons).contains("招牌盐水鸭"), 3000);
		click((ListView) coupons.findViewById(R.id.lv_action), 0);
		Activity qr = Phone.follow(coupons, 1000);
		assertTrue(Phone.texts(qr).containsAll(Arrays.asList("招牌盐水鸭", "2026-01-01至2099-12-31", "RB00000003")));
		// The unused coupon's screen shows its code RB00000003 and a QR bitmap 200 px wide.
		assertEquals(200, ((android.graphics.drawable.BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qr_code))
				.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void missedGoodsAreTheOverOnesNotRobbed() throws Exception {
		Phone.tap(myPage().findViewById(R.id.linear_miss));
		// The delay is set after the tap but before the missed goods arrive, so their load is
		// slowed.
		server.delay = 1000;
		Activity missed = Phone.follow(my, 1000);
		assertTrue(unchangedUntilTheMainThreadRuns((ListView) missed.findViewById(R.id.lv_over_due)));
		Phone.waitFor("the missed goods", () -> Phone.texts(missed).containsAll(Arrays.asList("雨花茶一壶", "金陵小厨")), 5000);
		// 午夜场电影 must not be among the missed goods.
		assertTrue(!Phone.texts(missed).contains("午夜场电影"));
	}

	/**
	 * Searches depth first, returning the first TextView whose text equals text exactly, or null
	 * when none does.
	 */
	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
