package cn.selnorex.pedometer.activity;

import static cn.selnorex.pedometer.activity.MainActivityTest.click;
import static cn.selnorex.pedometer.activity.MainActivityTest.open;
import static cn.selnorex.pedometer.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.PropertiesUtil;
import cn.l28t.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.UI.WheelPopupTest;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import stubs.band.Band;
import stubs.cloud.CloudServer;

/**
 * The sleep pages, starting and ending sleep on the band, and a night entered by hand, east of
 * GMT by a zone's half hour. The charts' drawn texts are read from the legacy graphics' canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SleepPagesTest {

	/**
	 * Captured before setUp changes it. The default zone is shared by the whole JVM, so tearDown
	 * puts it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	private Application app;
	private Properties props;
	private CloudServer server;
	private String userId;
	private BluetoothLeService le;

	@Before
	public void setUp() throws Exception {
		// Asia/Kolkata is GMT+5:30, so any slip between local and UTC times moves by a half hour
		// and shows.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		app = RuntimeEnvironment.getApplication();
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(app, R.raw.server);
		props = pu.getPropsObj();
		server = new CloudServer(props);
		server.start();
		userId = server.addAccount("sleeper@example.com", "secret");
		ConfigHelper.setSharePref(app, "setting", "CURRENT_USERID_ITEM", userId);
		le = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				le.onBind(null));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		server.stop();
	}

	/** Lets the main looper run until the condition holds; cloud answers come on other threads. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 300 polls 10 ms apart, about 3 s.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/** The one chart a page shows in its layout, or null. */
	private static View chart(MainActivity activity, int layout) {
		ViewGroup group = (ViewGroup) activity.findViewById(layout);
		// The page adds its chart as the layout's only child. Anything else, including an empty
		// layout, counts as no chart.
		return group.getChildCount() == 1 ? group.getChildAt(0) : null;
	}

	/** The texts a chart draws. */
	private static List<String> drawn(View chart) {
		Canvas canvas = new Canvas();
		// Legacy graphics record each drawText call, so the chart's texts can be read back in
		// drawing order.
		chart.draw(canvas);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			texts.add(shadow.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/** Slides a bar chart's marker from left to right: the hours it shows on the way. */
	private static List<String> hoursAlong(View chart) {
		List<String> hours = new ArrayList<String>();
		long t = SystemClock.uptimeMillis();
		// Presses at the left edge so the moves that follow slide the marker.
		chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
		for (int x = 0; x < chart.getLayoutParams().width; x += 2) {
			chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
			List<String> texts = drawn(chart);
			// The marker's value is drawn last, so only the last text of each frame is read.
			// Repeats are dropped so each bar counts once.
			String last = texts.get(texts.size() - 1);
			if (last.endsWith(" h") && !hours.contains(last)) {
				hours.add(last);
			}
		}
		return hours;
	}

	/** Midnight of today's local date, read as UTC: the cloud's sleep times are wall-clock times. */
	private static long todayWall() {
		long now = System.currentTimeMillis();
		// Example: at 03:00 in Kolkata it is 21:30 UTC the day before. Adding 5:30 gives 03:00 on
		// the local date, and flooring to whole days leaves local midnight as UTC millis.
		return (now + TimeZone.getDefault().getOffset(now)) / 86400000L * 86400000L;
	}

	/**
	 * The band's night as its upload reaches the cloud: bed yesterday 23:00, awake till 23:15,
	 * light, deep, awake 02:00-02:20, light, deep, light, up 06:30; durations in minutes.
	 */
	private void uploadNight() {
		// One hour before that midnight: yesterday 23:00 wall-clock.
		long bed = todayWall() - 3600000L;
		// Each pair is a status and its start in minutes after bed; 450 minutes is 06:30.
		int[][] marks = { { 16, 0 }, { 2, 0 }, { 1, 15 }, { 0, 45 }, { 2, 180 }, { 1, 200 }, { 0, 240 },
				{ 1, 420 }, { 17, 450 } };
		StringBuilder details = new StringBuilder();
		for (int[] mark : marks) {
			details.append(details.length() == 0 ? "" : ",").append("{\"startTime\":")
					.append(bed + mark[1] * 60000L).append(",\"status\":").append(mark[0]).append("}");
		}
		// The durations follow from the marks: light 30 + 40 + 30 = 100, deep 135 + 180 = 315,
		// awake 200 - 180 = 20, and 15 before sleep.
		String night = "{\"personId\":\"" + userId + "\",\"deviceType\":\"L11\",\"startTime\":" + bed
				+ ",\"endTime\":" + (bed + 450 * 60000L) + ",\"quality\":90,\"sleepDuration\":15,"
				+ "\"awakeDuration\":20,\"lightDuration\":100,\"deepDuration\":315,\"totalDuration\":450,"
				+ "\"awakeCount\":1,\"dataType\":0,\"details\":[" + details + "]}";
		new HttpUtil(app).httpPostWithJSON(props.getProperty("server.upload.sleep.data"), night);
	}

	@Test
	public void theDayPageAndItsDetailShowTheNightOfTheDateAndMoveByDay() throws Exception {
		uploadNight();
		final MainActivity day = open("4401");
		waitFor(() -> chart(day, R.id.sleep_layout) != null);
		// light 100 and deep 315 minutes slept, 86 % of the 8 hours aimed at
		assertEquals("6", text(day, R.id.textview_slept_hours));
		assertEquals("55", text(day, R.id.textview_slept_mins));
		assertEquals("86%", text(day, R.id.textview_sleep_goal));
		List<String> axis = drawn(chart(day, R.id.sleep_layout));
		assertEquals("23:00", axis.get(0));
		assertEquals("06:30", axis.get(1));
		// the whole chart, its time axis at the bottom, within the page's layout
		assertTrue(day.findViewById(R.id.sleep_layout).getHeight() >= chart(day, R.id.sleep_layout).getHeight());

		click(day, R.id.imagebutton_sub);
		waitFor(() -> chart(day, R.id.sleep_layout) == null);
		// Yesterday holds no night, so the chart is gone and 0 hours are shown.
		assertEquals(new SimpleDateFormat("EEEE").format(new Date(System.currentTimeMillis() - 86400000L)) + ", ",
				text(day, R.id.textview_top));
		assertEquals("0", text(day, R.id.textview_slept_hours));
		click(day, R.id.imagebutton_add);
		waitFor(() -> chart(day, R.id.sleep_layout) != null);
		// no day after today
		click(day, R.id.imagebutton_add);
		assertEquals(day.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
		assertEquals(day.getString(R.string.today) + ", ", text(day, R.id.textview_top));

		click(day, R.id.btn_sleep_report);
		final MainActivity detail = open(shadowOf(day).getNextStartedActivity());
		waitFor(() -> "5".equals(text(detail, R.id.textview_deep_sleep_h)));
		assertEquals("15", text(detail, R.id.textview_deep_sleep_m));
		assertEquals("1:40", text(detail, R.id.textview_light_sleep_h) + ":" + text(detail, R.id.textview_light_sleep_m));
		// awake, with the quarter hour it took to fall asleep
		assertEquals("0:35", text(detail, R.id.textview_awake_time_h) + ":" + text(detail, R.id.textview_awake_time_m));
		assertEquals("1", text(detail, R.id.textview_awake_times));
		// The whole 450 minutes from bed to up.
		assertEquals("7:30", text(detail, R.id.textview_total_bed_time_h) + ":"
				+ text(detail, R.id.textview_total_bed_time_m));
	}

	@Test
	public void theWeekAndMonthChartsShowEachDaysHours() throws Exception {
		uploadNight();
		final MainActivity week = open("4402");
		waitFor(() -> chart(week, R.id.common_show_layout) != null);
		List<String> hours = new ArrayList<String>();
		// One night of 100 + 315 = 415 minutes, so one bar of 6.92 h.
		hours.add(String.format("%.2f", 415 / 60.0) + " " + week.getString(R.string.sleeps_hint_hours));
		assertEquals(hours, hoursAlong(chart(week, R.id.common_show_layout)));

		click(week, R.id.tv_months);
		final MainActivity month = open(shadowOf(week).getNextStartedActivity());
		waitFor(() -> chart(month, R.id.common_show_layout) != null);
		assertEquals(hours, hoursAlong(chart(month, R.id.common_show_layout)));
	}

	/** Sets the band's clock to the time given, as the app's time sync does. */
	private void setBandClock(Calendar at) {
		int year = at.get(Calendar.YEAR);
		// The year goes low byte first.
		le.sendDataToPedometer(new byte[] { 0x6E, 0x01, 0x15, (byte) year, (byte) (year >> 8),
				(byte) (at.get(Calendar.MONTH) + 1), (byte) at.get(Calendar.DAY_OF_MONTH),
				(byte) at.get(Calendar.HOUR_OF_DAY), (byte) at.get(Calendar.MINUTE), (byte) at.get(Calendar.SECOND),
				(byte) 0x8F });
		// Idles so the service handles the band's answer before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sleepStartedAndEndedOnTheBandReachesTheCloudAndEverySleepPage() throws Exception {
		Band band = new Band();
		ConfigHelper.setSharePref(app, "setting", "MAC_KEY", Band.ADDRESS);
		// the band goes to bed at 00:49:30 on its clock
		le.connect(Band.ADDRESS);
		shadowOf(Looper.getMainLooper()).idle();
		// Calendar now uses Kolkata time, so the band's clock is set in local time.
		Calendar bed = Calendar.getInstance();
		bed.set(Calendar.HOUR_OF_DAY, 0);
		bed.set(Calendar.MINUTE, 49);
		bed.set(Calendar.SECOND, 30);
		setBandClock(bed);
		MainActivity day = open("4401");
		click(day, R.id.btn_sleep_set);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.sleepWheelStart).performClick();
		Intent started = shadowOf(day).getNextStartedActivity();
		assertEquals(StartSleepActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<StartSleepActivity> controller = Robolectric.buildActivity(StartSleepActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(band.inSleepMode);

		// the band marks the night as if it were: awake at 01:05, light 01:20, deep 02:35, awake 05:05
		int[][] stages = { { 2, 65 }, { 1, 80 }, { 0, 155 }, { 2, 305 } };
		for (int[] stage : stages) {
			Calendar clock = Calendar.getInstance();
			clock.set(Calendar.HOUR_OF_DAY, 0);
			// Minutes beyond 59 roll over into the hour because Calendar is lenient by default: 65
			// is 01:05 and 155 is 02:35.
			clock.set(Calendar.MINUTE, stage[1]);
			clock.set(Calendar.SECOND, 0);
			setBandClock(clock);
			band.sleepStage(stage[0]);
		}
		ArrayList<View> awake = new ArrayList<View>();
		controller.get().getWindow().getDecorView().findViewsWithText(awake,
				app.getString(R.string.wake_up), View.FIND_VIEWS_WITH_TEXT);
		awake.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(band.inSleepMode);
		assertTrue(controller.get().isFinishing());
		// Robolectric does not destroy a finishing activity itself, so the rest of its lifecycle
		// is run here.
		controller.pause().stop().destroy();

		// the band's sync brings the night in
		Robolectric.buildService(SynBlueToothDataService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		final MainActivity after = open("4401");
		waitFor(() -> chart(after, R.id.sleep_layout) != null);
		// Light 01:20 to 02:35 is 75 minutes and deep 02:35 to 05:05 is 150, so 225 minutes, 3 h
		// 45.
		assertEquals("3", text(after, R.id.textview_slept_hours));
		assertEquals("45", text(after, R.id.textview_slept_mins));
		// 225 of the 480 minutes aimed at is 46.9%, rounded to 47%.
		assertEquals("47%", text(after, R.id.textview_sleep_goal));

		// the report: its header, the half hour from bed to light sleep, nothing else awake
		click(after, R.id.btn_sleep_report);
		final MainActivity report = open(shadowOf(after).getNextStartedActivity());
		waitFor(() -> "3".equals(text(report, R.id.textview_slept_hours)));
		assertEquals("45", text(report, R.id.textview_slept_mins));
		assertEquals("47%", text(report, R.id.textview_sleep_goal));
		assertEquals("3h45 min", text(report, R.id.textview_sleep_time));
		// From bed at 00:49:30 to light sleep at 01:20 is 30.5 minutes, shown as 0:30.
		assertEquals("0:30", text(report, R.id.textview_sleep_time_h) + ":" + text(report, R.id.textview_sleep_time_m));
		assertEquals("0:30", text(report, R.id.textview_awake_time_h) + ":" + text(report, R.id.textview_awake_time_m));
		assertEquals("0", text(report, R.id.textview_awake_times));
		// From 00:49:30 to 05:05 is 255.5 minutes, shown as 4:15.
		assertEquals("4:15", text(report, R.id.textview_total_bed_time_h) + ":"
				+ text(report, R.id.textview_total_bed_time_m));

		List<String> hours = new ArrayList<String>();
		// 225 minutes is one bar of 3.75 h on both the week and month charts.
		hours.add(String.format("%.2f", 225 / 60.0) + " " + app.getString(R.string.sleeps_hint_hours));
		for (String page : new String[] { "4402", "4403" }) {
			final MainActivity chart = open(page);
			waitFor(() -> chart(chart, R.id.common_show_layout) != null);
			assertEquals(hours, hoursAlong(chart(chart, R.id.common_show_layout)));
		}

		// the sports overview, its goal share rounded as on the day page
		final MainActivity overview = open("");
		waitFor(() -> "3h 45min".equals(text(overview, R.id.tv_sports_sleep)));
		assertEquals("47% of goal", text(overview, R.id.tv_sports_sleep_goal));
	}

	/** Opens a time row's wheels (day, hour, minute), turns each by the rows given and saves. */
	private void pick(MainActivity activity, int row, int days, int hours, int minutes) {
		click(activity, row);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		int[] rows = { days, hours, minutes };
		for (int i = 0; i < 3; i++) {
			if (rows[i] != 0) {
				// these wheels show 6 rows, WheelPopupTest's drags count in eighths of a wheel
				WheelPopupTest.turn(WheelPopupTest.wheel(pop, i + 1), rows[i] * 8 / 6f);
			}
		}
		pop.getContentView().findViewById(R.id.WheelSave).performClick();
	}

	@Test
	public void aNightEnteredByHandIsUploadedUnlessTooShortAndShowsOnTheDayPage() throws Exception {
		MainActivity day = open("4401");
		click(day, R.id.btn_sleep_set);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sleepWheelAdd).performClick();
		MainActivity add = open(shadowOf(day).getNextStartedActivity());
		assertTrue(add.findViewById(R.id.layout_bedtime).isShown());
		// from bed yesterday 22:30 and up today 07:30 to bed today 06:40, up 06:45: too short
		pick(add, R.id.layout_bedtime, 1, -16, 10);
		pick(add, R.id.layout_awaketime, 0, -1, 15);
		assertEquals("06:40", text(add, R.id.text_bedtime_hour) + ":" + text(add, R.id.text_bedtime_min));
		assertEquals("06:45", text(add, R.id.text_awakwtime_hour) + ":" + text(add, R.id.text_awakwtime_min));
		// Too short, so no upload; the final toast count shows this tap made none.
		click(add, R.id.tv_right);
		// bed yesterday 23:40 instead
		pick(add, R.id.layout_bedtime, -1, 17, 0);
		assertEquals(add.getString(R.string.Yesterday), text(add, R.id.text_bedtime_day));
		// a turn of the wake-up hour that is cancelled is not sent
		click(add, R.id.layout_awaketime);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		// Three rows on the hour wheel, then cancelled, so the wake-up time stays 06:45.
		WheelPopupTest.turn(WheelPopupTest.wheel(pop, 2), 3 * 8 / 6f);
		pop.getContentView().findViewById(R.id.WheelCancel).performClick();
		click(add, R.id.tv_right);
		// Waits for the upload's answer, which arrives on another thread.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(add.getString(R.string.success), ShadowToast.getTextOfLatestToast());

		final MainActivity shown = open("4401");
		waitFor(() -> chart(shown, R.id.sleep_layout) != null);
		// only one upload: 7 h 05 in bed, 3 min of it awake
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("7", text(shown, R.id.textview_slept_hours));
		assertEquals("2", text(shown, R.id.textview_slept_mins));
	}
}
