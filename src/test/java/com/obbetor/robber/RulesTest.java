/*
 * Plain JUnit checks of helpers the app relies on. TimeUtillity turns a server timestamp into a
 * minute of the day and a second. OtherUtillity.isInArray picks out the single-letter rows of the
 * city list and tests membership in an int array. OtherUtillity.canClick refuses taps that come
 * too close together. minuteOfDay works out the expected minute from the local clock.
 */
package com.obbetor.robber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbetor.robber.util.OtherUtillity;
import com.obbetor.robber.util.TimeUtillity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The rules the jobs rest on: the server-time gap, the city letters and the tap guard. */
public class RulesTest {

	/**
	 * The minute is taken in the default time zone, for example 13:05 gives 13*60+5 = 785.
	 */
	private static int minuteOfDay(long millis) {
		String hm = new SimpleDateFormat("HH:mm").format(new Date(millis));
		return Integer.valueOf(hm.substring(0, 2)) * 60 + Integer.valueOf(hm.substring(3));
	}

	@Test
	public void serverTimeGapWrapsAroundTheDay() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The shifts are +20 minutes, -60 minutes and +23 hours. With +23 hours the server time
		// usually lies in the next day, so the result must still fall in 0..1439.
		for (long shift : new long[] { 20 * 60000L, -60 * 60000L, 23 * 3600000L }) {
			long now = System.currentTimeMillis();
			TimeUtillity.initTime(f.format(new Date(now + shift)));
			int min = TimeUtillity.getCurrentMinTime();
			// Either the expected minute or the one after it passes, because the clock may turn
			// over between taking now and reading the time.
			assertTrue(shift + ": " + min, min == minuteOfDay(now + shift) || min == minuteOfDay(now + shift + 60000));
			assertTrue(min >= 0 && min < 1440);
		}
		TimeUtillity.initTime(f.format(new Date(System.currentTimeMillis() + 30000)));
		int second = TimeUtillity.getCurrentSecond();
		assertTrue(second >= 0 && second < 60);
	}

	@Test
	public void letterRowsOfTheCityListAreKnown() {
		String[] cities = SelectCityActivity.allCityNames.split(",");
		for (int i = 0; i < cities.length; i++)
			assertEquals(cities[i], cities[i].length() == 1, OtherUtillity.isInArray(i));
		assertTrue(OtherUtillity.isInArray(7, new int[] { 1, 7, 9 }));
		assertFalse(OtherUtillity.isInArray(10, new int[] { 1, 7, 9 }));
	}

	@Test
	public void tapsCloserThan800msAreRefused() throws Exception {
		// The first sleep makes sure a tap from an earlier test cannot refuse the first call here.
		Thread.sleep(850);
		assertTrue(OtherUtillity.canClick());
		// This call comes at once after an accepted one, so it falls inside the 800 ms gap and
		// must be refused.
		assertFalse(OtherUtillity.canClick());
		Thread.sleep(850);
		assertTrue(OtherUtillity.canClick());
	}
}
