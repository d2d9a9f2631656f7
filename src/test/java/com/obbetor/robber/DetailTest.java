/*
 * Exercises RobDetailActivity and the screens it opens, against the server's goods 1 and 2. A rob
 * is followed from a signed-in main screen through to RobSuccessActivity, and the server's count
 * of rob times is checked after it. Then each refusal is tried in turn: not signed in, no times
 * left, not yet started, already robbed, and server gone. Other tests reach the private isRobbing
 * and timeInterval by reflection and toggle the favourite, reading it back through call(). They
 * read share texts from the "ShareSDK" log tag and follow the detail's entries to the pictures,
 * branches, map and call screens.
 */
package com.obbetor.robber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/** J8-J14: goods detail and rob, collect, share, picture details, branches, map, call. */
public class DetailTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int image(ImageView view) {
		// Returns the resource id the drawable was created from, through the Robolectric shadow,
		// so tests can compare it with R.drawable constants.
		return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aSignedInUserRobsARunningGoods() throws Exception {
		final MainActivity main = mainScreen();
		login(main);
		ListView list = (ListView) main.findViewById(R.id.lv_main);
		list.performItemClick(list.getChildAt(0), 0, 0);
		final RobDetailActivity detail = (RobDetailActivity) Phone.follow(main, 1000);
		// The distance is filled in later than the goods, so the test waits for the trailing "m"
		// rather than reading a blank field.
		Phone.waitFor("the distance", () -> text(detail, R.id.txt_distance).endsWith("m"), 5000);
		assertEquals("招牌盐水鸭", text(detail, R.id.txt_goods_name));
		assertEquals("价值：58元", text(detail, R.id.txt_goods_price));
		assertEquals("南京市鼓楼区中山路18号", text(detail, R.id.txt_merchant_address));
		assertEquals("2026-01-01至2099-12-31", text(detail, R.id.txt_validity_period));
		assertEquals(2, ((ListView) detail.findViewById(R.id.lv_rules)).getCount());
		double metres = DistanceUtil.getDistance(new LatLng(Phone.NANJING_LAT, Phone.NANJING_LON), new LatLng(32.0604, 118.7786));
		// The expected value is DistanceUtil's metres rounded to two decimals. For example,
		// 1234.567 becomes Math.round(123456.7) = 123457, then 1234.57, shown as "1234.57m".
		assertEquals(Math.round(metres * 100d) / 100d + "m", text(detail, R.id.txt_distance));
		assertEquals(R.drawable.rob, image((ImageView) detail.findViewById(R.id.img_rob)));

		Phone.tap(detail.findViewById(R.id.img_rob));
		Phone.waitFor("the order", detail::isFinishing, 3000);
		assertTrue(Phone.follow(detail, 1000) instanceof RobSuccessActivity);
		// User 1 has 3 times, as the failed rob at the end of robRefusals still shows. One rob
		// leaves 2 in the app, and the server's third-party login answer for the same user says 2
		// as well.
		assertEquals(2, app().user.canBuyTimes);
		// The main list is reloaded on another thread after the rob, so the test waits for its
		// first goods to carry hasRobbered.
		Phone.waitFor("the refreshed main list", () -> ((com.obbetor.robber.bean.GoodsItem) ((ListView) main.findViewById(R.id.lv_main))
				.getAdapter().getItem(0)).hasRobbered, 5000);
		assertTrue(call("user/interface/third/login?index=qq-10001&loginType=qq").contains("\"canBuyTimes\":2"));
	}

	@Test
	public void robRefusals() throws Exception {
		RobDetailActivity detail = detail(1);
		Phone.tap(detail.findViewById(R.id.img_rob));
		// Without a login, rob starts LoginActivity. getNextStartedActivity consumes that intent.
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		signIn("江湖大盗", "abcdef");
		detail = detail(2);
		// For this user goods 2 shows gray_rob, and the tap gives the no-times toast rather than
		// any other refusal.
		assertEquals(R.drawable.gray_rob, image((ImageView) detail.findViewById(R.id.img_rob)));
		Phone.tap(detail.findViewById(R.id.img_rob));
		assertTrue(ShadowToast.showedToast("您的抢劫次数用光啦！"));

		signIn("13800000001", "123456");
		server.delay = 1000;
		// With the server slowed, rob is tapped before the detail's data arrives. It is then
		// refused as not yet started, and the screen stays open.
		RobDetailActivity early = Phone.launch(RobDetailActivity.class, new Intent(app(), RobDetailActivity.class).putExtra("goodsIds", 2));
		Phone.tap(early.findViewById(R.id.img_rob));
		assertTrue(ShadowToast.showedToast("别心急，还没开抢呢……") && !early.isFinishing());
		server.delay = 0;

		// An order saved directly on the server for goods 1 and user 1 makes the next rob of goods
		// 1 be refused as already robbed.
		call("orders/interface/save?goodsId=1&userId=1");
		detail = detail(1);
		Phone.tap(detail.findViewById(R.id.img_rob));
		assertTrue(ShadowToast.showedToast("该物品您已抢过！"));
		assertTrue(!detail.isFinishing());

		detail = detail(2);
		// With the server stopped the rob request fails. The times stay at 3 in the app, so they
		// are not lowered before the server accepts the order.
		server.stop();
		Phone.tap(detail.findViewById(R.id.img_rob));
		assertTrue(AccountTest.toast("下手失败，请检查网络！"));
		assertTrue(!detail.isFinishing() && app().user.canBuyTimes == 3);
	}

	@Test
	public void intervalStateOfTheDetail() throws Exception {
		RobDetailActivity detail = detail(1);
		// isRobbing and timeInterval are private, so reflection is used. Setting timeInterval to
		// the current "HH:00" makes isRobbing true.
		Method isRobbing = RobDetailActivity.class.getDeclaredMethod("isRobbing");
		isRobbing.setAccessible(true);
		java.lang.reflect.Field interval = RobDetailActivity.class.getDeclaredField("timeInterval");
		interval.setAccessible(true);
		int hour = Integer.valueOf(new SimpleDateFormat("HH").format(new Date()));
		interval.set(detail, new SimpleDateFormat("HH:00").format(new Date()));
		assertTrue((Boolean) isRobbing.invoke(detail));
		// "00:00" is an earlier hour only when the device hour is 1 or later, and "23:00" a later
		// hour only up to hour 22. For example, at 00:40 the first check is skipped because 00:00
		// would be the running interval.
		if (hour >= 1) {
			interval.set(detail, "00:00");
			assertTrue(!(Boolean) isRobbing.invoke(detail));
			Phone.tap(detail.findViewById(R.id.img_rob));
			assertTrue(ShadowToast.showedToast("真遗憾，下手晚啦……"));
		}
		if (hour <= 22) {
			interval.set(detail, "23:00");
			assertTrue(!(Boolean) isRobbing.invoke(detail));
			Phone.tap(detail.findViewById(R.id.img_rob));
			assertTrue(ShadowToast.showedToast("别心急，还没开抢呢……"));
		}
	}

	@Test
	public void collectTogglesTheFavouriteOnTheServer() throws Exception {
		RobDetailActivity detail = detail(1);
		Phone.tap(detail.findViewById(R.id.img_collect));
		// Collecting without a login also starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		signIn("13800000001", "123456");
		detail = detail(1);
		ImageView heart = (ImageView) detail.findViewById(R.id.img_collect);
		Phone.tap(heart);
		// The heart turns red on the tap itself. The save reaches the server later and is polled
		// through the MyStore list.
		assertEquals(R.drawable.red_heart, image(heart));
		Phone.waitFor("the favourite", () -> call("MyStore/interface/list?userId=1").contains("\"goodsId\":1"), 3000);
		Phone.tap(heart);
		assertEquals(R.drawable.can_collect, image(heart));
		// Once the favourite is cancelled, the list call returns an empty body.
		Phone.waitFor("the cancel", () -> call("MyStore/interface/list?userId=1").isEmpty(), 3000);
	}

	@Test
	public void sharesReachTheSharingServiceAndRaiseTheTimes() throws Exception {
		signIn("13800000001", "123456");
		Phone.tap(detail(1).findViewById(R.id.img_share));
		// The expected post is the fixed prefix, the goods name, a fixed slogan, and then the
		// goods picture's URL under server.root(). The first ShareSDK log line must be exactly
		// "OnekeyShare: " followed by it.
		String post = "不要钱，免费抢！ 招牌盐水鸭\n免费无罪，强盗有理，吃喝玩乐，让我们爽起来…… " + server.root()
				+ "download/goodsImage/goods_food.png";
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(0).msg.equals("OnekeyShare: " + post));
		// A share raises user 1's times on the server from 3 to 4, polled through the login
		// answer.
		Phone.waitFor("the reward", () -> call("user/interface/login?userName=13800000001&password=123456")
				.contains("\"canBuyTimes\":4"), 3000);

		RobSuccessActivity success = Phone.launch(RobSuccessActivity.class);
		// Each of the four platform buttons on the success screen logs under the ShareSDK tag, and
		// the loop below checks that each platform's prefix appears somewhere in those logs.
		for (int id : new int[] { R.id.img_sina_share, R.id.img_qq_share, R.id.img_weixin_share, R.id.img_friends_share })
			Phone.tap(success.findViewById(id));
		String logs = ShadowLog.getLogsForTag("ShareSDK").toString();
		for (String platform : new String[] { "SinaWeibo: ", "QQ: 不要钱，免费抢！ ", "Wechat: ", "WechatMoments: 不要钱，免费抢！\n招牌盐水鸭" })
			assertTrue(platform, logs.contains(platform));
		// Quitting the share makes linear_finish visible. One of its entries opens MyActivity and
		// the other finishes the success screen.
		Phone.tap(success.findViewById(R.id.text_quit_share));
		assertEquals(View.VISIBLE, success.findViewById(R.id.linear_finish).getVisibility());
		Phone.tap(success.findViewById(R.id.txt_goto_store));
		assertTrue(Phone.follow(success, 1000) instanceof MyActivity);
		RobSuccessActivity again = Phone.launch(RobSuccessActivity.class);
		Phone.tap(again.findViewById(R.id.txt_goto_rob));
		assertTrue(again.isFinishing());
	}

	@Test
	public void theDetailsEntriesOpenPicturesBranchesMapAndCall() throws Exception {
		final RobDetailActivity detail = detail(1);
		Phone.waitFor("the distance", () -> text(detail, R.id.txt_distance).endsWith("m"), 5000);

		Phone.tap(detail.findViewById(R.id.linear_goods_detail));
		final Activity pictures = Phone.follow(detail, 1000);
		Phone.waitFor("the pictures", () -> Phone.texts(pictures).containsAll(java.util.Arrays.asList(
				"金陵小厨", "金陵小厨三十年老店，盐水鸭每日现做。", "店内环境", "盐水鸭成品")), 3000);

		Phone.tap(detail.findViewById(R.id.linear_all_branch));
		final Activity branches = Phone.follow(detail, 1000);
		// The branch distance is expected rounded to whole metres but printed as a double. For
		// example, 1523.6 becomes 1524, shown as "1524.0m".
		double metres = DistanceUtil.getDistance(new LatLng(Phone.NANJING_LAT, Phone.NANJING_LON), new LatLng(32.0508, 118.7893));
		try {
			Phone.waitFor("the distances", () -> Phone.texts(branches).containsAll(java.util.Arrays.asList("2店通用",
				"金陵小厨珠江路店", (double) Math.round(metres) + "m", "金陵小厨江宁店", "缺少必须地址！")), 5000);
		} catch (AssertionError e) {
			// On a timeout, the failure is rethrown with the texts actually shown and the computed
			// metres, so the differing part can be seen.
			throw new AssertionError(Phone.texts(branches).toString() + " " + metres, e);
		}
		ListView shops = (ListView) branches.findViewById(R.id.lv_shops);
		Phone.tap(shops.getChildAt(0).findViewById(R.id.img_call));
		Intent dial = Shadows.shadowOf(branches).getNextStartedActivity();
		// The first branch row's call button dials that branch's number with ACTION_CALL.
		assertEquals(Intent.ACTION_CALL + " tel:02583000002", dial.getAction() + " " + dial.getData());

		Phone.tap(detail.findViewById(R.id.linear_map));
		// The map screen's text repeats the merchant coordinates that the detail's distance was
		// computed from.
		assertEquals("◎\n32.0604, 118.7786\n▲ 32.0604, 118.7786", text(Phone.follow(detail, 1000), R.id.mapView));

		Phone.tap(detail.findViewById(R.id.img_call));
		Activity phone = Phone.follow(detail, 1000);
		// The detail's call button opens a screen whose tel text shows the merchant number.
		// Tapping it dials, and cancle finishes the screen.
		assertEquals("呼叫 02583000001", text(phone, R.id.tel));
		Phone.tap(phone.findViewById(R.id.tel));
		dial = Shadows.shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:02583000001", dial.getAction() + " " + dial.getData());
		Phone.tap(phone.findViewById(R.id.cancle));
		assertTrue(phone.isFinishing());

		// With merchants cleared and sonsNumber 0, BranchActivity has nothing to list. The check
		// is that its thread ends within 3 s.
		app().merchants.clear();
		Phone.launch(BranchActivity.class, new Intent(app(), BranchActivity.class).putExtra("sonsNumber", 0));
		Phone.waitFor("the branch thread to end", () -> !threadRunning(BranchActivity.class), 3000);
	}
}
