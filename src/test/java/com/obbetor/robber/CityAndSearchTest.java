/*
 * Drives SelectCityActivity and SearchActivity from the main screen. The city test checks that a
 * letter heading cannot be picked. It checks that the search box reports an empty query with a
 * toast and lists partial matches, and that choosing a result hands the city back to the main
 * screen, which then reloads its goods. The search test fixes the server clock, searches for three
 * words, and checks which results are greyed and which open a detail.
 */
package com.obbetor.robber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** J6 city picker and J7 search. */
public class CityAndSearchTest extends AppTest {

	@Test
	public void aSearchedCityIsPickedAndTheMainListReloads() throws Exception {
		final MainActivity main = mainScreen();
		Phone.tap(main.findViewById(R.id.txt_city));
		SelectCityActivity select = (SelectCityActivity) Phone.follow(main, 1000);
		ListView cities = (ListView) select.findViewById(R.id.lv_city_name);
		// Position 204 of the city adapter is the "M" letter heading with the gray color as
		// background. Clicking it leaves the picker open, so headings are not selectable.
		View rowM = cities.getAdapter().getView(204, null, cities);
		assertEquals("M", ((TextView) rowM).getText().toString());
		assertEquals(select.getResources().getColor(R.color.gray), ((ColorDrawable) rowM.getBackground()).getColor());
		cities.performItemClick(rowM, 204, 204);
		assertFalse(select.isFinishing());

		// Searching while the box is still empty gives the not-found toast.
		Phone.tap(select.findViewById(R.id.img_search));
		assertTrue(ShadowToast.showedToast(" 搜索的城市未找到！"));
		ListView result = (ListView) select.findViewById(R.id.lv_result);
		((EditText) select.findViewById(R.id.edit_city_name)).setText("武威");
		Phone.tap(select.findViewById(R.id.img_search));
		// A partial name matches, so "武威" lists "武威市" first. "火星" below yields an empty result
		// list with no toast asserted.
		assertEquals("武威市", result.getAdapter().getItem(0));
		((EditText) select.findViewById(R.id.edit_city_name)).setText("火星");
		Phone.tap(select.findViewById(R.id.img_search));
		assertEquals(0, result.getCount());
		((EditText) select.findViewById(R.id.edit_city_name)).setText("上海");
		Phone.tap(select.findViewById(R.id.img_search));
		assertEquals(1, result.getCount());
		result.performItemClick(result.getAdapter().getView(0, null, result), 0, 0);
		assertTrue(select.isFinishing());
		// Only once the picker's result is given back does the main screen show 上海市 and load that
		// city's single goods.
		Phone.giveResult(main, select);
		assertEquals("上海市", ((TextView) main.findViewById(R.id.txt_city)).getText().toString());
		Phone.waitFor("上海's goods", () -> MainScreenTest.goods(main).toString().equals("[提拉米苏]"), 5000);
	}

	@Test
	public void searchFindsGoodsAndOnlyRunningOnesOpen() throws Exception {
		// The clock is fixed before launch so that the running or over state of the two goods
		// found for "电影" is the same on every run.
		server.setClock("10:30:00");
		MainActivity main = mainScreen();
		Phone.tap(main.findViewById(R.id.linear_search));
		final SearchActivity search = (SearchActivity) Phone.follow(main, 1000);
		Phone.tap(search.findViewById(R.id.img_search_merchant));
		assertTrue(ShadowToast.showedToast("搜索输入不能为空！"));
		EditText word = (EditText) search.findViewById(R.id.edit_merchant_name);
		word.setText("火锅");
		Phone.tap(search.findViewById(R.id.img_search_merchant));
		Phone.waitFor("nothing found", () -> ShadowToast.showedToast("未搜索到相关商品！"), 3000);

		word.setText("电影");
		Phone.tap(search.findViewById(R.id.img_search_merchant));
		final ListView list = (ListView) search.findViewById(R.id.lv_serach_merchant);
		Phone.waitFor("two goods", () -> list.getCount() == 2, 3000);
		// The measure and layout calls give the list a 360x600 box so it creates child rows.
		// Without them getChildAt returns null.
		list.measure(0, 0);
		list.layout(0, 0, 360, 600);
		View running = list.getChildAt(0), over = list.getChildAt(1);
		assertEquals("秦淮影城提供电影票一张", ((TextView) running.findViewById(R.id.txt_goods_content)).getText().toString());
		assertEquals(View.VISIBLE, over.findViewById(R.id.txt_gray).getVisibility());
		assertEquals(View.GONE, running.findViewById(R.id.txt_gray).getVisibility());
		// Reusing the over row as convertView for the running position must hide txt_gray again,
		// so a recycled row does not keep the grey marker.
		assertEquals(View.GONE, list.getAdapter().getView(0, over, list).findViewById(R.id.txt_gray).getVisibility());
		list.performItemClick(over, 1, 1);
		// Clicking a goods that is over starts no activity.
		assertNull(Shadows.shadowOf(search).peekNextStartedActivity());

		word.setText("盐水鸭");
		// The slowed server makes the results arrive while the test thread sleeps. The helper then
		// checks that the list is only updated from the main thread.
		server.delay = 1000;
		Phone.tap(search.findViewById(R.id.img_search_merchant));
		assertTrue(unchangedUntilTheMainThreadRuns(list));
		Phone.waitFor("one goods", () -> list.getCount() == 1, 3000);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The one running result opens a detail for goods id 1.
		assertEquals(1, Phone.follow(search, 1000).getIntent().getExtras().getInt("goodsIds"));
	}
}
