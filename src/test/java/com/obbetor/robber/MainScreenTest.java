/*
 * Checks MainActivity's interval strip, countdown, city and goods list against the server clock,
 * and how the screen behaves without a location, without intervals and without a server. cells
 * collects, in order, the texts under each child of R.id.la. goods collects the goodsName of each
 * adapter item of lv_main. The tests compare their toString forms.
 */
package com.obbetor.robber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J3 main screen. */
public class MainScreenTest extends AppTest {

	static List<String> cells(Activity main) {
		List<String> cells = new ArrayList<String>();
		ViewGroup la = (ViewGroup) main.findViewById(R.id.la);
		for (int i = 0; i < la.getChildCount(); i++)
			cells.addAll(Phone.texts(la.getChildAt(i)));
		return cells;
	}

	static List<String> goods(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.lv_main);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((com.obbetor.robber.bean.GoodsItem) list.getAdapter().getItem(i)).goodsName);
		return names;
	}

	@Test
	public void showsTheDaysIntervalsTheCityAndItsGoods() throws Exception {
		server.setClock("10:30:00");
		final MainActivity main = mainScreen();
		// The bundled offsets are -2 to 2 (see saysSoWhenTheServerHasNoIntervals). At 10:30 they
		// give 08:00 to 12:00: the two earlier hours are expired, 10:00 is running and the later
		// two are coming.
		assertEquals("[08:00\n已过期, 09:00\n已过期, 10:00\n正在疯抢, 11:00\n即将开抢, 12:00\n即将开抢]", cells(main).toString());
		assertEquals(View.VISIBLE, ((ViewGroup) main.findViewById(R.id.la)).getChildAt(3).findViewById(R.id.triangle).getVisibility());
		// The running interval ends at 11:00, so 10:30:xx leaves 00:29:xx. The seconds depend on
		// how long the launch took.
		assertTrue(((TextView) main.findViewById(R.id.txt_time_before_end)).getText().toString().startsWith("00:29:"));
		assertEquals("南京市", ((TextView) main.findViewById(R.id.txt_city)).getText().toString());
		assertEquals("[招牌盐水鸭, 电影票一张]", goods(main).toString());

		ListView list = (ListView) main.findViewById(R.id.lv_main);
		server.delay = 1000;
		// View id 3 is the cell whose tap loads the 11:00 goods. The server is slowed so the test
		// can check that the list only changes from the main thread.
		Phone.tap(main.findViewById(3));
		assertTrue(unchangedUntilTheMainThreadRuns(list));
		Phone.waitFor("the goods of 11:00", () -> goods(main).toString().equals("[鸭血粉丝汤]"), 5000);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = Phone.follow(main, 1000);
		assertTrue(detail instanceof RobDetailActivity);
		assertEquals(4, detail.getIntent().getExtras().getInt("goodsIds"));
	}

	@Test
	public void atMidnightTheNewDaysIntervalsReplaceTheOldOnes() throws Exception {
		// With the clock at 23:59:20, only three cells fall on this day. The 90 s wait covers the
		// 40 s until midnight plus the reload for the new day.
		server.setClock("23:59:20");
		final MainActivity main = mainScreen();
		assertEquals("[21:00\n已过期, 22:00\n已过期, 23:00\n正在疯抢]", cells(main).toString());
		Phone.waitFor("the new day", () -> cells(main).toString().startsWith("[00:00\n正在疯抢, 01:00\n即将开抢, 02:00\n即将开抢"), 90000);
		Thread.sleep(4000);
		// After four more seconds the strip must still hold exactly the new day's three cells, so
		// the rebuild replaced the old cells rather than adding to them.
		Phone.waitFor("one row", () -> cells(main).toString().equals("[00:00\n正在疯抢, 01:00\n即将开抢, 02:00\n即将开抢]"), 1000);
	}

	@Test
	public void withoutACityTheUserPicksOne() throws Exception {
		// A device at 0,0 yields no city, so the main screen asks for a manual choice and makes
		// txt_city clickable.
		Phone.device(0, 0);
		launchedBefore();
		final MainActivity main = (MainActivity) Phone.follow(Phone.launch(StartActivity.class), 5000);
		Phone.waitFor("the hint", () -> Phone.texts(main).contains("手动选择城市"), 5000);
		assertTrue(main.findViewById(R.id.txt_city).isClickable());
	}

	@Test
	public void saysSoWhenTheServerHasNoIntervals() throws Exception {
		// The server is given its bundled data with an empty intervalOffsets list. The replace
		// only takes effect if the bundled text contains that exact substring.
		Phone.server(robberserver.RobberServer.bundled().replace("\"intervalOffsets\": [-2, -1, 0, 1, 2]", "\"intervalOffsets\": []"));
		launchedBefore();
		final Activity main = Phone.follow(Phone.launch(StartActivity.class), 5000);
		Phone.waitFor("the cell", () -> Phone.texts(main).contains("未找到抢到活动！"), 5000);
	}

	@Test
	public void withoutTheServerTheMenuWaitsAndTwoBacksClose() throws Exception {
		server.stop();
		launchedBefore();
		final Activity main = Phone.follow(Phone.launch(StartActivity.class), 5000);
		Phone.waitFor("the cell", () -> Phone.texts(main).contains("无法获取网络数据！"), 5000);
		Phone.tap(main.findViewById(R.id.linear_search));
		assertTrue(ShadowToast.showedToast("未获取网络信号"));
		// Without a server the first back keeps the screen and only the second finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
