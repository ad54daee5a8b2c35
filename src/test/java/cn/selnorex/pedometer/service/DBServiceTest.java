/*
 * Drives DBService on Robolectric's application context through its hourly sport cache and its
 * sleep cache. The sport test writes rows for three consecutive days, reads a range back by hour
 * and summed by day, deletes a day, then checks that reads are refused while the static sync flag
 * is on. The sleep test stores points in seconds, reads a range back in milliseconds and passes
 * that night to DataService's parser.
 */
package cn.selnorex.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import apps.utils.PublicData;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportDataCache;

@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {

	/** 2024-12-31 and 2025-01-01 in days since 1970-01-01. */
	private static final long DEC31 = 20088, JAN1 = 20089, JAN2 = 20090;

	private final DBService db = new DBService(RuntimeEnvironment.getApplication());

	@After
	public void notSyncing() {
		PublicData.isSynningSportData = false;
	}

	@Test
	public void sportCacheIsReadByHourAndByDayForADateRange() {
		// JAN2 first gets 999 steps, so the next call can be seen to replace it.
		db.upDateSportsCacheData(Arrays.asList(new SportDataCache(DEC31, 8, 100, 5000, 75f),
				new SportDataCache(DEC31, 9, 300, 15000, 225f), new SportDataCache(JAN1, 10, 50, 2000, 37f),
				new SportDataCache(JAN2, 7, 999, 1, 1f)), "2024-12-31", "2025-01-02");
		// the day's later download replaces that day only
		db.upDateSportsCacheData(Arrays.asList(new SportDataCache(JAN2, 7, 40, 1, 1f)), "2025-01-02", "2025-01-02");

		// The reads write a status into re[0]; starting it at -1 shows that the call set it to 0.
		int[] re = { -1 };
		List<SportDataCache> hours = db.getCacheDataByHours("2024-12-31", "2025-01-01", re);
		assertEquals(0, re[0]);
		assertEquals("[date:20088 hour:8 steps:100 cal:5000 dis:75.0, date:20088 hour:9 steps:300 cal:15000 dis:225.0, "
				+ "date:20089 hour:10 steps:50 cal:2000 dis:37.0]", hours.toString());

		// DEC31's two hours sum to 100 + 300 = 400 steps, 20000 cal and 75 + 225 = 300 dis. The
		// third day's 40 steps show that the 999 row was replaced.
		List<SportDataCache> days = db.getCacheDataByDay("2024-12-31", "2025-01-02", re);
		assertEquals(3, days.size());
		assertEquals(DEC31, days.get(0).sportDataDate);
		assertEquals(400, days.get(0).sportDataSteps);
		assertEquals(20000, days.get(0).sportDataCal);
		assertEquals(300f, days.get(0).sportDataDis, 0.01f);
		assertEquals(40, days.get(2).sportDataSteps);

		db.delSportsCacheData("2025-01-01", "2025-01-01");
		assertEquals(2, db.getCacheDataByDay("2024-12-31", "2025-01-02", re).size());

		// while the band syncs, the pages are told to wait rather than shown a stale cache
		PublicData.isSynningSportData = true;
		// With the flag on, the read gives an empty list and puts 2000 in re[0] instead of 0.
		assertTrue(db.getCacheDataByHours("2024-12-31", "2025-01-01", re).isEmpty());
		assertEquals(2000, re[0]);
	}

	@Test
	public void sleepCacheIsKeptInSecondsAndReadBackInMillisecondsForADateRange() {
		long bed = JAN1 * 86400L - 2 * 3600L; // 22:00 on Dec 31, wall clock
		db.saveSleepCacheDataList(Arrays.asList(new SleepData(-1, 16, bed), new SleepData(1, 1, bed),
				new SleepData(2, 0, bed + 3600), new SleepData(3, 1, bed + 3 * 3600), new SleepData(4, 17, bed + 8 * 3600),
				new SleepData(5, 1, JAN2 * 86400L + 60)));
		// a repeated time and type replaces the earlier row
		db.saveSleepCacheDataList(Arrays.asList(new SleepData(2, 0, bed + 3600)));

		int[] re = { -1 };
		// The JAN2 point lies outside the range, which leaves 5 of the 6 rows, bed marker first,
		// each stamp multiplied by 1000.
		List<SleepData> night = db.getSleepCacheDataList("2024-12-31", "2025-01-01", re);
		assertEquals(0, re[0]);
		assertEquals(5, night.size());
		assertEquals(bed * 1000L, night.get(0).sleep_time_stamp);
		assertEquals(16, night.get(0).sleep_type);
		assertEquals((bed + 8 * 3600) * 1000L, night.get(4).sleep_time_stamp);
		// A count of 6 rows, not 7, is what shows that the repeated point replaced its row.
		assertEquals(6, db.getAllSleepCacheDataList().size());

		// the sleep pages turn the rows into one night: light 22-23 h, deep 23-01 h (plus the parser's tails)
		List<HashMap<String, List<SleepTime>>> nights = DataService.getOneDaySleepTimeListByDate(night);
		assertEquals(1, nights.size());
		// In ms, light is the 22-23 h span of 3,600,000 and deep is 7,200,000, each plus the same
		// unscaled 60. The light stage from bed + 3 h to waking adds nothing.
		assertEquals(3600 * 1000L + 60, DataService.totalLightSleep(nights.get(0)));
		assertEquals(2 * 3600 * 1000L + 60, DataService.totalDeepSleep(nights.get(0)));

		db.delAllSleepCacheData();
		assertEquals(0, db.getAllSleepCacheDataList().size());
	}
}
