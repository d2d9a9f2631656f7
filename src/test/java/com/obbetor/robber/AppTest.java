/*
 * Base class for the Robolectric tests. Before each test it takes a server from Phone.server() and
 * places the device at the Nanjing coordinates, and after each test Phone.closeAll() runs. Its
 * static helpers drive the app the way a user would: they mark an earlier launch in the "rob"
 * preferences, launch StartActivity through to a filled main screen, sign in on LoginActivity, and
 * open a goods detail. call() asks the same server directly, so a test can check what the app
 * changed there. Subclasses use the server field to slow it through delay, fix its clock, or stop
 * it.
 */
package com.obbetor.robber;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import robberserver.RobberServer;

/** Each test: a fresh server stand-in, the device in 南京市, the app's activities closed after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected RobberServer server;

	@Before
	public void startServer() throws Exception {
		server = Phone.server();
		Phone.device(Phone.NANJING_LAT, Phone.NANJING_LON);
	}

	@After
	public void close() {
		Phone.closeAll();
	}

	protected static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Not the first launch any more: StartActivity goes to MainActivity. */
	protected static void launchedBefore() {
		// StartActivity writes this same "name"/"rob" pair after the guide, and LaunchTest checks
		// for it. commit() writes synchronously, so the value is in place before any launch that
		// follows.
		prefs("rob").edit().putString("name", "rob").commit();
	}

	/** Launches the app as a phone does and waits for the main screen's goods. */
	protected static MainActivity mainScreen() throws Exception {
		launchedBefore();
		// The cast throws ClassCastException if StartActivity starts any screen other than
		// MainActivity within the 5000 ms that follow waits.
		final MainActivity main = (MainActivity) Phone.follow(Phone.launch(StartActivity.class), 5000);
		// The goods reach lv_main from the server on another thread, so the helper polls for a
		// non-empty list for up to 20 s instead of assuming it is ready.
		Phone.waitFor("goods", () -> ((android.widget.ListView) main.findViewById(R.id.lv_main)).getCount() > 0, 20000);
		return main;
	}

	/** Signs user 1 in through the login screen, as from the main screen's 我的. */
	protected static void login(MainActivity main) throws Exception {
		Phone.tap(main.findViewById(R.id.linear_my));
		LoginActivity login = (LoginActivity) Phone.follow(main, 3000);
		signIn(login, "13800000001", "123456");
		Phone.giveResult(main, login);
	}

	protected static void signIn(LoginActivity login, String name, String password) throws Exception {
		((android.widget.EditText) login.findViewById(R.id.edit_name)).setText(name);
		((android.widget.EditText) login.findViewById(R.id.edit_password)).setText(password);
		Phone.tap(login.findViewById(R.id.txt_login));
		// A successful sign-in is recognised by the login screen finishing itself. A rejected one
		// leaves the screen open, and the wait fails after 5 s.
		Phone.waitFor("login", login::isFinishing, 5000);
	}

	/** Signs a user in on the login screen, as the app's other screens send them there. */
	protected static void signIn(String name, String password) throws Exception {
		signIn(Phone.launch(LoginActivity.class), name, password);
	}

	/** The detail of a goods, as the main list opens it, once its data has come. */
	protected static RobDetailActivity detail(int goodsId) throws Exception {
		android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), RobDetailActivity.class);
		// "goodsIds" is the same extra key that the tests read back from the intents the main
		// list, search, favourites and footprints start.
		intent.putExtra("goodsIds", goodsId);
		final RobDetailActivity detail = Phone.launch(RobDetailActivity.class, intent);
		// A non-empty goods name is the signal that the detail's data has arrived.
		Phone.waitFor("the detail", () -> ((android.widget.TextView) detail.findViewById(R.id.txt_goods_name)).length() > 0, 5000);
		return detail;
	}

	/** Whether a thread that a screen of this class started is still alive. */
	protected static boolean threadRunning(Class<?> screen) {
		// The helper matches live threads whose class has the binary name of a nested or anonymous
		// class of the screen ("Screen$..."). A plain java.lang.Thread running a Runnable has
		// another class name, so it is not counted.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().startsWith(screen.getName() + "$"))
				return true;
		return false;
	}

	/**
	 * Gives the app's threads time to load from a slow server without running the main thread, and
	 * says whether the list's adapter stayed as it was: a list on the screen changes on the main
	 * thread only. The server answers at once again after.
	 */
	protected boolean unchangedUntilTheMainThreadRuns(android.widget.ListView list) throws Exception {
		// A missing adapter counts as 0 rows, so a list that had no adapter before and still has
		// none compares as unchanged.
		int before = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
		// The tests that use this set a delay of 1000 ms, so the server has answered within these
		// two seconds. Because the test thread sleeps, Robolectric's main looper does not run in
		// that time, so only work posted to the main thread could be held back.
		Thread.sleep(2000);
		// The delay is reset before the comparison, so it is cleared whether or not the count
		// changed.
		server.delay = 0;
		return before == (list.getAdapter() == null ? 0 : list.getAdapter().getCount());
	}

	/** What the server answers to a call, as the app would ask it. */
	protected String call(String path) throws Exception {
		// The request bypasses the app and uses Apache HttpClient with the "wb/" prefix under
		// server.root(). The body is decoded as UTF-8.
		return org.apache.http.util.EntityUtils.toString(new org.apache.http.impl.client.DefaultHttpClient()
				.execute(new org.apache.http.client.methods.HttpGet(server.root() + "wb/" + path)).getEntity(), "UTF-8");
	}
}
