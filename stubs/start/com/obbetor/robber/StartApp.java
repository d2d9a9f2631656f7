/*
 * The start: launches the app as a phone does, against the server stand-in on this machine.
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * It starts StartActivity, lets the splash run, follows the guide pages of a first launch to
 * MainActivity and waits until the main screen shows the day's intervals, the city and its goods.
 * Each screen's texts are printed and its picture saved under target/screens/.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs under Robolectric with native graphics, jumps the guide's ViewPager to its last page
 * without animation, taps that page's button, then polls the main list against timeouts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Phone.server();
		Phone.device(Phone.NANJING_LAT, Phone.NANJING_LON);
		StartActivity start = Phone.launch(StartActivity.class);
		Phone.show(start, "1-start");
		Activity guide = Phone.follow(start, 5000);
		Phone.show(guide, "2-guide");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		Phone.show(guide, "3-guide-last");
		Phone.tap(pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.txt_see));
		final Activity main = Phone.follow(guide, 5000);
		Phone.waitFor("the goods of the running interval", () -> ((ListView) main.findViewById(R.id.lv_main)).getCount() > 0, 20000);
		Phone.waitFor("the goods' type icons", () -> ((android.widget.ImageView) ((ListView) main.findViewById(R.id.lv_main))
				.getChildAt(0).findViewById(R.id.img_goods_type)).getDrawable() != null, 10000);
		Phone.show(main, "4-main");
	}
}
