/*
 * Tests the sports tab's overview and its step, distance and calorie pages against a fixed set of
 * hourly records. Each test either writes those records straight into the database with DBService
 * or serves them from a local CloudServer, then opens a page by its date type. It reads the page's
 * text views and the texts its chart draws. The default time zone is moved west of GMT for every
 * test and put back afterwards, so the day counts must stay on the local date there.
 */
package cn.selnorex.pedometer.activity;

import static cn.selnorex.pedometer.activity.MainActivityTest.click;
import static cn.selnorex.pedometer.activity.MainActivityTest.open;
import static cn.selnorex.pedometer.activity.MainActivityTest.shown;
import static cn.selnorex.pedometer.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;

import apps.utils.ConfigHelper;
import apps.utils.PropertiesUtil;
import apps.utils.TimesrUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.service.DBService;
import cn.l28t.selnorex.pedometer.activity.R;
import stubs.cloud.CloudServer;

/**
 * The sports tab's overview and its step, distance and calorie pages by day, week and month. The
 * charts' drawn texts are read from the canvas the legacy graphics keep.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SportPagesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The zone in force before the test, kept so zoneBack can restore it for later test classes.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/** West of GMT, where a day count read in the local zone falls on the day before. */
	@Before
	public void westOfGmt() {
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
	}

	@After
	public void zoneBack() {
		TimeZone.setDefault(zone);
	}

	/** Days since 1970-01-01 of the calendar's date. */
	private static long day(Calendar c) {
		// The zone offset is added before the conversion, so the local wall-clock time is counted
		// rather than UTC; 20:00 in Los Angeles is already the next day in UTC, and the offset
		// keeps it on the local date.
		return TimesrUtils.getUnixDate((c.getTimeInMillis() + c.getTimeZone().getOffset(c.getTimeInMillis())) / 1000);
	}

	/**
	 * Today at 0:00 and 13:00 (3000 steps, 120 kcal, 2250 m), yesterday (500 steps), last week's
	 * Monday (4000 steps, 160 kcal, 3000 m) and last month's first day (6000 steps, 240 kcal, 4500 m).
	 */
	private static List<SportDataCache> sport() {
		Calendar c = Calendar.getInstance();
		long today = day(c);
		// Steps back to last week's Monday with weeks starting on Monday: a Wednesday (DAY_OF_WEEK
		// 4) gives (4+5)%7 = 2, so 9 days back; a Monday gives 7; a Sunday (1) gives 13.
		c.add(Calendar.DATE, -7 - (c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
		long lastMonday = day(c);
		c = Calendar.getInstance();
		// The day is set to 1 before the month is subtracted, so the date lands on the first of
		// last month rather than on a clamped month end.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -1);
		// Today's two records sum to the overview's 3000 steps, 120 kcal and 2250 m; the hour-0
		// record is the chart's first bar.
		return Arrays.asList(new SportDataCache(today, 0, 1000, 40, 750), new SportDataCache(today, 13, 2000, 80, 1500),
				new SportDataCache(today - 1, 0, 500, 20, 375), new SportDataCache(lastMonday, 0, 4000, 160, 3000),
				new SportDataCache(day(c), 0, 6000, 240, 4500));
	}

	private void storeSport() {
		// The date range spans every record sport() builds, whatever today is.
		new DBService(app).upDateSportsCacheData(sport(), "2000-01-01", "2100-01-01");
	}

	/**
	 * The page of dateType, moved back a day, week or month by its previous button when asked; each
	 * time once the cloud has answered (or failed) and the page's dialog is gone.
	 */
	private static MainActivity page(String dateType, boolean previous) throws InterruptedException {
		MainActivity page = open(dateType);
		awaitCloud();
		if (previous) {
			click(page, R.id.imagebutton_sub);
			awaitCloud();
		}
		return page;
	}

	private static void awaitCloud() throws InterruptedException {
		// Waits at most 500 rounds of 10 ms, about 5 seconds; the sleep lets background work
		// progress and the idle runs what it posted to the main thread.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The texts the page's chart draws: its axis and the value of the bar selected, the first. */
	private static List<String> chart(MainActivity page) {
		// A 1x1 bitmap is enough, because the legacy shadow canvas records every drawn text
		// whatever the size.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		((ViewGroup) page.findViewById(R.id.common_show_layout)).getChildAt(0).draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	@Test
	public void theOverviewShowsTodaysTotalsAndOpensEachDayPage() {
		storeSport();
		MainActivity overview = open("");
		assertEquals("3000", text(overview, R.id.tv_sports_steps));
		assertEquals("2.25 km", text(overview, R.id.tv_sports_distance));
		assertEquals("120 kcal", text(overview, R.id.tv_sports_calories));
		int[] rows = { R.id.layout_sports_steps, R.id.layout_sports_distance, R.id.layout_sports_calories,
				R.id.layout_sports_sleep };
		Class<?>[] pages = { TabSportsNewStepDayActivity.class, TabSportsNewDistanceDayActivity.class,
				TabSportsNewCaloriesDayActivity.class, TabSportsNewSleepDayActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(overview, rows[i]);
			// Each row starts an activity; it is opened from the started intent and the screen it
			// shows is compared.
			assertEquals(pages[i], shown(open(shadowOf(overview).getNextStartedActivity())));
		}
	}

	@Test
	public void stepsByDayWeekAndMonthAndTheDateMovedByTheButtons() throws Exception {
		storeSport();
		MainActivity day = page("1101", false);
		assertEquals("3000", text(day, R.id.common_day_tv_left01));
		// The day's share of the step goal, as the page formats it.
		assertEquals("42%", text(day, R.id.common_day_tv_right01));
		assertTrue(chart(day).contains("1000 steps"));
		// One day back shows yesterday's single 500-step record.
		click(day, R.id.imagebutton_sub);
		assertEquals("500", text(day, R.id.common_day_tv_left01));
		click(day, R.id.imagebutton_add);
		// The second forward would pass today, so the page shows the toast and keeps today's 3000.
		click(day, R.id.imagebutton_add);
		assertEquals("No more data", ShadowToast.getTextOfLatestToast());
		assertEquals("3000", text(day, R.id.common_day_tv_left01));
		// the shared date holds a later time of day than now: forward still reaches today
		Calendar late = Calendar.getInstance();
		late.add(Calendar.DATE, -1);
		late.set(Calendar.HOUR_OF_DAY, 23);
		late.set(Calendar.MINUTE, 59);
		late.set(Calendar.SECOND, 59);
		((GlobalApp) app).setCalendar(late);
		// The page opens on the shared date, yesterday at 23:59:59, and one forward must still
		// land on today.
		day = page("1101", false);
		click(day, R.id.imagebutton_add);
		assertEquals("3000", text(day, R.id.common_day_tv_left01));

		// Moved back a week, the chart's selected first bar is last week's Monday with 4000 steps;
		// moved back a month, it is the first day with 6000.
		assertTrue(chart(page("1102", true)).contains("4000 steps"));
		assertTrue(chart(page("1103", true)).contains("6000 steps"));
	}

	@Test
	public void distanceByDayWeekAndMonthInKmOrMiles() throws Exception {
		storeSport();
		// Kilometres: 2250 m shows as 2.25 and 45.0%, last Monday's 3000 m as 3.00 km and the
		// first's 4500 m as 4.50 km.
		assertDistance("2.25", "km", "45.0%", "3.00 km", "4.50 km");
		// A height unit of "0" switches to miles: 2.25 km becomes 1.40, 3.00 km 1.86 and 4.50 km
		// 2.80, and the share falls in the same ratio, 45.0% to 27.96%.
		ConfigHelper.setSharePref(app, "setting", "heightunit", "0");
		assertDistance("1.40", "miles", "27.96%", "1.86 miles", "2.80 miles");
	}

	/** Today's distance, its unit and share of the goal; last week's Monday; last month's first day. */
	private static void assertDistance(String total, String unit, String percent, String monday, String first)
			throws InterruptedException {
		MainActivity day = page("2201", false);
		assertEquals(Arrays.asList(total, unit, percent), Arrays.asList(text(day, R.id.common_day_tv_left01),
				text(day, R.id.common_day_tv_left02), text(day, R.id.common_day_tv_right01)));
		assertTrue(chart(page("2202", true)).contains(monday));
		assertTrue(chart(page("2203", true)).contains(first));
	}

	@Test
	public void caloriesByDayWeekAndMonth() throws Exception {
		storeSport();
		MainActivity day = page("3301", false);
		assertEquals("120.0", text(day, R.id.common_day_tv_left01));
		assertEquals("34.29%", text(day, R.id.common_day_tv_right01));
		// The day chart shows the hour-0 record with one decimal, while the week and month charts
		// show whole kcal.
		assertTrue(chart(day).contains("40.0 kcal"));
		assertTrue(chart(page("3302", true)).contains("160 kcal"));
		assertTrue(chart(page("3303", true)).contains("240 kcal"));
	}

	/** Day to week keeps the day; the day page opens again on it from the month page. */
	@Test
	public void switchingDayWeekAndMonthKeepsTheDate() throws Exception {
		storeSport();
		MainActivity day = page("1101", false);
		// The same count as in sport(), walked one day at a time: on a Wednesday 9 clicks reach
		// last week's Monday.
		int back = 7 + (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		for (int i = 0; i < back; i++) {
			click(day, R.id.imagebutton_sub);
		}
		assertEquals("4000", text(day, R.id.common_day_tv_left01));
		click(day, R.id.tv_week);
		MainActivity week = open(shadowOf(day).getNextStartedActivity());
		assertEquals(TabSportsNewStepWeekActivity.class, shown(week));
		// The week page starts on the kept day, so its chart selects last Monday's 4000 steps.
		assertTrue(chart(week).contains("4000 steps"));
		click(week, R.id.tv_months);
		MainActivity month = open(shadowOf(week).getNextStartedActivity());
		assertEquals(TabSportsNewStepMonthActivity.class, shown(month));
		click(month, R.id.tv_day);
		// Month to day opens the day page on the same kept date, still showing 4000.
		assertEquals("4000", text(open(shadowOf(month).getNextStartedActivity()), R.id.common_day_tv_left01));
	}

	@Test
	public void theShareButtonOpensTheSharePage() {
		for (String dateType : new String[] { "1102", "1103", "2201", "2202", "2203", "3301", "3302", "3303" }) {
			MainActivity page = open(dateType);
			click(page, R.id.btn_right_share);
			Intent share = shadowOf(page).getNextStartedActivity();
			// The date type is the assertion's message, so a failure names the page.
			assertEquals(dateType, ShareMsgActivity.class.getName(), share.getComponent().getClassName());
		}
		// The share page built on its own titles itself from the app name.
		assertEquals("Pedometer", ((android.widget.TextView) Robolectric.buildActivity(ShareMsgActivity.class).setup().get()
				.findViewById(R.id.title)).getText().toString());
	}

	/** With nothing stored, the signed-in user's sport comes from the cloud stand-in. */
	@Test
	public void theSportComesFromTheCloud() throws Exception {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(app, R.raw.server);
		// The server takes its addresses from the same raw server properties the app reads, so the
		// app's requests reach it.
		CloudServer server = new CloudServer(pu.getPropsObj());
		server.start();
		try {
			String userId = server.addAccount("walker@example.com", "secret");
			// Nothing is written to the database here, so the pages can only fill from the cloud
			// for this user.
			ConfigHelper.setSharePref(app, "setting", "CURRENT_USERID_ITEM", userId);
			SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH");
			hour.setTimeZone(TimeZone.getTimeZone("GMT"));
			for (SportDataCache s : sport()) {
				// (day × 24 + hour) hours in milliseconds, formatted in GMT, gives back the local
				// date and hour, because day() already counted the local date as if it were UTC.
				server.addSportRecord(userId, hour.format(new Date((s.sportDataDate * 24 + s.sportDataHour) * 3600000L)),
						s.sportDataSteps, s.sportDataCal, s.sportDataDis);
			}
			assertEquals("3000", text(page("1101", false), R.id.common_day_tv_left01));
			assertTrue(chart(page("2202", true)).contains("3.00 km"));
			assertTrue(chart(page("3303", true)).contains("240 kcal"));
		} finally {
			// In finally, so the server stops even when an assertion fails.
			server.stop();
		}
	}
}
