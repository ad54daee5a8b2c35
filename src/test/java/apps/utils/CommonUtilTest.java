package apps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	private TimeZone saved;
	private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

	@Before
	public void eastOfGreenwich() {
		saved = TimeZone.getDefault();
		// Shanghai is UTC+8 with no daylight saving, so local midnight falls on the UTC day
		// before.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		day.setTimeZone(TimeZone.getDefault());
	}

	@After
	public void restore() {
		// The default zone is JVM-wide, so later tests must get it back.
		TimeZone.setDefault(saved);
	}

	private Calendar at(int year, int month, int date, int hour) {
		Calendar c = Calendar.getInstance();
		// clear zeroes the seconds and milliseconds that getInstance would carry.
		c.clear();
		c.set(year, month, date, hour, 0);
		return c;
	}

	@Test
	public void weeksRunMondayToSundayAcrossAMonthAndAYearEnd() {
		// Wednesday 2025-12-31 and Sunday 2026-01-04 lie in the same week
		for (Calendar c : new Calendar[] { at(2025, Calendar.DECEMBER, 31, 9), at(2026, Calendar.JANUARY, 4, 23) }) {
			assertEquals("2025-12-29", day.format(CommonUtil.getFirstDayOfWeek(c.getTime())));
			assertEquals("2026-01-04", day.format(CommonUtil.getLastDayOfWeek(c.getTime())));
		}
		// a Monday starts its own week, which ends in the next month
		assertEquals("2025-04-28", day.format(CommonUtil.getFirstDayOfWeek(at(2025, Calendar.APRIL, 28, 0).getTime())));
		assertEquals("2025-05-04", day.format(CommonUtil.getLastDayOfWeek(at(2025, Calendar.APRIL, 30, 12).getTime())));
	}

	@Test
	public void unixDatesAndHoursCountUtcDaysAcrossAMonthAndAYearEnd() {
		long newYear = 1735689600L; // 2025-01-01 00:00 UTC
		// 1735689600 / 86400 is exactly 20089, so one second earlier is day 20088.
		assertEquals(20088, TimesrUtils.getUnixDate(newYear - 1));
		assertEquals(20089, TimesrUtils.getUnixDate(newYear));
		assertEquals(23, TimesrUtils.getUnixHours(newYear - 1));
		assertEquals(20089 + 31, TimesrUtils.getUnixDate(newYear + 31 * 86400L)); // February 1st
		// 00:00 on 2025-01-01 in Shanghai is still 2024-12-31 on the UTC clock
		Calendar local = at(2025, Calendar.JANUARY, 1, 15);
		// Local midnight on 2025-01-01 is 16:00 UTC on 2024-12-31.
		assertEquals(newYear - 8 * 3600, TimesrUtils.getTimesMorning(local));
		// a cloud sleep time is local wall clock kept as UTC: 07:00 on New Year's Day matches that day
		assertTrue(CommonUtil.isSameDay(local.getTimeInMillis() / 1000, newYear + 7 * 3600));
		assertFalse(CommonUtil.isSameDay(local.getTimeInMillis() / 1000, newYear - 3600));
	}

	@Test
	public void theSyncedSportRegionGrowsBackwardsAndIsReadAsLongDays() {
		Context context = RuntimeEnvironment.getApplication();
		CommonUtil.setSynSportDateToLocal(context, 20058, 20089, -1);
		// LoginActivity then asks for the month before the region's first day
		CommonUtil.setSynSportDateToLocal(context, 20027, 20058, -1);
		// The begin moves back to the earlier request. The end read next stays at the first one's
		// 20089.
		assertEquals(20027L, ConfigHelper.getSharePref(context, "setting", "BEGIN_SYNSPORTDATE", ConfigHelper.DATA_LONG));
		assertEquals(20089, PublicData.synSport_date_end);
		// a database upgrade resets the region with an int -1
		ConfigHelper.setSharePref(context, "setting", "BEGIN_SYNSPORTDATE", -1);
		CommonUtil.refreshCacheRegion(context);
		assertEquals(-1, PublicData.synSport_date_begin);
	}
}
