/*
 * Checks DataService's static helpers on fixed inputs: the parser that groups bed-to-wake sleep
 * points into nights and totals their stages, its rules for missing or extra markers, and how
 * sport records fill 24 hourly slots. Sleep points are in seconds from one fixed bedtime, so each
 * expected total is minutes times 60.
 */
package cn.selnorex.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.model.SportsEveryDate;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

	private static final long BED = 1_700_000_000L;

	private static SleepData point(int type, long minutes) {
		return new SleepData(0, type, BED + minutes * 60);
	}

	/** Bed at 0, light 0-60, deep 60-180, awake 180-200, light 200-300, awake 300-320, wake 320. */
	private static List<SleepData> night() {
		// Types are as in the comment above: 16 bed, 1 light, 0 deep, 2 awake, 17 wake. The list
		// is mutable so that tests can add and remove points.
		return new ArrayList<>(Arrays.asList(point(16, 0), point(1, 0), point(0, 60), point(2, 180),
				point(1, 200), point(2, 300), point(1, 320), point(17, 320)));
	}

	@Test
	public void aNightSplitsIntoLightDeepAndAwakeTotals() {
		List<HashMap<String, List<SleepTime>>> nights = DataService.getOneDaySleepTimeListByDate(night());
		assertEquals(1, nights.size());
		Map<String, List<SleepTime>> map = nights.get(0);
		// each total carries the parser's appended 60-second tail span
		assertEquals((60 + 100) * 60 + 60, DataService.totalLightSleep(map));
		assertEquals(120 * 60 + 60, DataService.totalDeepSleep(map));
		// Awake is 180-200 and 300-320, 40 minutes in two spells, and awakeTimes counts those 2
		// spells.
		assertEquals(40 * 60 + 60, DataService.totalAwakeTime(map));
		assertEquals(2, DataService.awakeTimes(map));
		// the wake marker's stamp is the night's datetime
		assertEquals(BED + 320 * 60, map.get("datetime").get(0).startTime);
	}

	@Test
	public void unpairedMarkersAndShortListsFollowThePairingRules() {
		List<SleepData> points = night();
		points.remove(0);
		// Drops the bed marker and puts a light point ten minutes before bed at the head of the
		// list.
		points.add(0, point(1, -10));
		// startindex stays 0 without a bed marker, so the pair still counts from the first point
		assertEquals(1, DataService.getOneDaySleepTimeListByDate(points).size());
		List<SleepData> second = night();
		second.add(point(17, 400));
		// a second wake marker with no new bed marker is skipped
		assertEquals(1, DataService.getOneDaySleepTimeListByDate(second).size());
		assertNull(DataService.getOneDaySleepTimeListlocal(Arrays.asList(point(1, 0))));
	}

	@Test
	public void stepsCaloriesAndDistanceLandInTheirHour() {
		Calendar at = Calendar.getInstance();
		// Calendar works in local time, so slots 14 and 9 are wall-clock hours in any time zone.
		at.set(2026, Calendar.MARCH, 5, 14, 30, 0);
		SportsData one = new SportsData();
		one.sport_steps = 300;
		one.sport_cal = 20;
		one.sport_time_stamp = at.getTimeInMillis();
		SportsData two = new SportsData();
		two.sport_steps = 200;
		two.sport_cal = 10;
		at.set(Calendar.HOUR_OF_DAY, 9);
		two.sport_time_stamp = at.getTimeInMillis();
		// Each record's steps go to the slot of its stamp's hour: 300 at 14 and 200 at 9.
		int[] hours = DataService.get24HourSportsData(Arrays.asList(one, two));
		assertEquals(300, hours[14]);
		assertEquals(200, hours[9]);
		assertEquals(500, DataService.getCurrentDaySteps(Arrays.asList(one, two)));
		assertEquals(30, DataService.getCurrentDayEner(Arrays.asList(one, two)));

		SportsEveryDate day = new SportsEveryDate();
		day.date_steps = 4000;
		day.date_cal = 150;
		// The day record is stamped 09:30, so its whole total lands in slot 9 and slot 14 stays 0.
		day.date_time_stamp = at.getTimeInMillis();
		assertEquals(4000, DataService.get24HourSportsData2(day)[9]);
		assertEquals(150, DataService.get24HourSportsData2_Calories(day)[9]);
		assertEquals(3.0f, DataService.get24HourSportsData2_Distance(day)[9], 0.001f);
		assertEquals(0, DataService.get24HourSportsData2(day)[14]);
	}
}
