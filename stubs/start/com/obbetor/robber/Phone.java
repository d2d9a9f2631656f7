/*
 * The phone of this machine, for the start command and the tests: it starts the server stand-in,
 * points the app's robber.server setting at it, puts the device at a place (GPS), launches
 * activities under Robolectric as the system would, follows the ones the app starts, and reads
 * and photographs the screen.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import robberserver.RobberServer;

public class Phone {
	/** 南京市 in the geocoder's places. */
	public static final double NANJING_LAT = 32.06, NANJING_LON = 118.79;
	private static RobberServer server;
	private static String root;
	private static final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();
	private static final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	/** A server stand-in with fresh data, at the address that the app's robber.server setting gives. */
	public static RobberServer server() throws Exception {
		return server(RobberServer.bundled());
	}

	/**
	 * The same with the given data. Port reads the setting once, so the run keeps one address: each
	 * call starts a new server on the port of the first.
	 */
	public static synchronized RobberServer server(String data) throws Exception {
		if (server != null)
			server.stop();
		server = new RobberServer(root == null ? 0 : java.net.URI.create(root).getPort(), data);
		if (root == null)
			System.setProperty("robber.server", root = server.root());
		return server;
	}

	/** Closes every activity a run launched, as the system does when the app goes away. */
	public static void closeAll() {
		for (ActivityController<?> controller : launched)
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException ignored) {
			}
		launched.clear();
		for (ServiceController<?> service : services)
			service.destroy();
		services.clear();
	}

	/** The device: its GPS position and its notification sound. */
	public static void device(double lat, double lon) {
		Context app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo());
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(manager).simulateLocation(location);
	}

	public static <T extends Activity> T launch(Class<T> type) throws Exception {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
		ShadowApplication shadowApp = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		int bound = shadowApp.getBoundServiceConnections().size();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		launched.add(controller);
		if (shadowApp.getBoundServiceConnections().size() > bound && services.isEmpty())
			createServices();
		return controller.start().postCreate(null).resume().visible().get();
	}

	/** Creates the app's services when it binds them (BIND_AUTO_CREATE), as the system does. */
	private static void createServices() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Every service the manifest declares is created, and only onCreate runs on each, unlike
		// Android, which creates just the service being bound and then calls its onBind.
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_SERVICES).services)
			services.add(Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create());
	}

	/** Runs what the app's threads posted to the main thread until done says yes. */
	public static void waitFor(String what, Callable<Boolean> done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("waited " + millis + " ms for " + what);
			Thread.sleep(50);
		}
	}

	/** Taps a view as a user does, then runs the main thread. */
	public static void tap(View view) throws Exception {
		Thread.sleep(850);
		// performClick runs the click handling directly, without the touch events that a real tap
		// sends through dispatchTouchEvent.
		view.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that from has started (waiting up to millis), launched with its intent. */
	public static Activity follow(Activity from, long millis) throws Exception {
		final ShadowActivity shadow = Shadows.shadowOf(from);
		final Intent[] next = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(), () -> {
			next[0] = shadow.getNextStartedActivity();
			return next[0] != null;
		}, millis);
		Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		// The starting activity stays resumed here, whereas Android pauses it before the started
		// one comes up.
		return launch(type, next[0]);
	}

	/** Hands the result of a finished child to the parent that started it for a result. */
	public static void giveResult(Activity parent, Activity child) {
		ShadowActivity shadow = Shadows.shadowOf(child);
		ShadowActivity.IntentForResult request = Shadows.shadowOf(parent).getNextStartedActivityForResult();
		Shadows.shadowOf(parent).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a user sees on the activity's screen, in layout order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The visible texts in a view and its children. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Prints the screen's class and texts and saves its picture as target/screens/NAME.png. */
	public static void show(Activity activity, String name) throws Exception {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity));
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
