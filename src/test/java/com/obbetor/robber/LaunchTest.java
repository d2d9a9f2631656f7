/*
 * Checks both paths StartActivity takes. On a first launch it opens the ViewPagerActivity guide
 * while the app loads three type-icon URLs from the server. The guide's last page leads to
 * MainActivity and stores the launch in the "rob" preferences. On a later launch, "user"
 * preferences with needAuto set sign the user in automatically, either by user name and password
 * or by a saved third-party id and platform.
 */
package com.obbetor.robber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Shadows;

/** J1 launch and J2 guide pages. */
public class LaunchTest extends AppTest {

	@Test
	public void firstLaunchShowsTheGuideWhoseLastPageLeadsToMain() throws Exception {
		StartActivity start = Phone.launch(StartActivity.class);
		ViewPagerActivity guide = (ViewPagerActivity) Phone.follow(start, 5000);
		// urlArray is filled from the server on another thread. Its third entry is the movie type
		// icon under server.root().
		Phone.waitFor("the icon urls", () -> app().urlArray.size() == 3, 3000);
		assertEquals(server.root() + "download/goodsType/type_movie.png", app().urlArray.get(2));

		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		ImageView secondDot = (ImageView) ((android.view.ViewGroup) guide.findViewById(R.id.ll)).getChildAt(1);
		pager.setCurrentItem(1);
		// The second child image uses dot_selected once page 1 is current.
		assertEquals(R.drawable.dot_selected, Shadows.shadowOf(secondDot.getDrawable()).getCreatedFromResId());
		// The pager jumps straight to the last page without a smooth scroll, and txt_see is tapped
		// there.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		Phone.tap(guide.findViewById(R.id.txt_see));
		assertTrue(Phone.follow(guide, 1000) instanceof MainActivity);
		assertEquals("rob", prefs("rob").getString("name", ""));
	}

	@Test
	public void laterLaunchSignsInFromTheSavedLogin() throws Exception {
		launchedBefore();
		prefs("user").edit().putBoolean("needAuto", true).putString("username", "小强盗")
				.putString("password", "123456").commit();
		assertTrue(Phone.follow(Phone.launch(StartActivity.class), 5000) instanceof MainActivity);
		assertTrue(app().haveLogin);
		// The saved user name and password sign in as userId 1.
		assertEquals(1, app().user.userId);
	}

	@Test
	public void laterLaunchSignsInFromTheSavedThirdPartyLogin() throws Exception {
		launchedBefore();
		prefs("user").edit().putBoolean("needAuto", true).putString("id", "qq-10001")
				.putString("platform", "qq").commit();
		Phone.follow(Phone.launch(StartActivity.class), 5000);
		assertTrue(app().haveLogin);
		// The saved qq id maps to user 1, recognised here by that user's phone number.
		assertEquals("13800000001", app().user.phoneNo);
	}
}
