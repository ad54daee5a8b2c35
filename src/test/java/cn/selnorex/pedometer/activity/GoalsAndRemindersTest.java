/*
 * Robolectric tests of the goals page and the reminders tab, both shown inside MainActivity. setUp
 * maps BluetoothLeService to a created service's binder, starts a CloudServer with one account and
 * stores that account's id as the current user. Goals are chosen by dragging a WheelView in a
 * popup and saving. The test then checks the value in "setting", on a Band object once a band
 * address is stored, and on the cloud, read back through HttpResDataService into PublicData.
 * Reminders are fetched from the cloud as login does, then read from the tab's ListView rows.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;
import cn.l28t.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.HttpResDataService;
import kankan.wheel.widget.WheelView;
import stubs.band.Band;
import stubs.cloud.CloudServer;

/** The goals page and the reminders tab, with the band and cloud stand-ins answering. */
@RunWith(RobolectricTestRunner.class)
public class GoalsAndRemindersTest {

	private Application app;
	private Properties props;
	private CloudServer server;
	private String userId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Robolectric only hands a binder to bindService for components registered this way; pages
		// that bind BluetoothLeService would otherwise get no connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				Robolectric.buildService(BluetoothLeService.class).create().get().onBind(null));
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(app, R.raw.server);
		props = pu.getPropsObj();
		server = new CloudServer(props);
		server.start();
		// The account's id keys every cloud post and lookup in these tests.
		userId = server.addAccount("walker@example.com", "secret");
		ConfigHelper.setSharePref(app, "setting", "CURRENT_USERID_ITEM", userId);
	}

	@After
	public void tearDown() {
		// setUp always starts the server, so this stops it unconditionally.
		server.stop();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Idles the main looper while the page's threads talk to the stand-ins, until done. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Same polling as in the account tests: up to 1000 rounds of 10 ms, idling the looper on
		// each round.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static CharSequence lastMessage() {
		// Throws if no dialog has been shown, which is why callers first check for a non-null
		// dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	/** Opens a goal's wheel, turns it on by one item and saves. */
	private void pick(MainActivity goals, int row) {
		// Clicking a goal row opens the wheel popup, whose content is never laid out in a window
		// here.
		goals.findViewById(row).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		View content = pop.getContentView();
		// An explicit measure and layout gives the wheel a real height; with a height of 0, the
		// drag below would cover no distance.
		content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		WheelView wheel = (WheelView) content.findViewById(R.id.select_wheel);
		// The drag runs from the middle up by one item's height. For a height of 400, it goes from
		// y 200 to 150, moving the wheel forward one item.
		float y = wheel.getHeight() / 2f;
		float to = y - wheel.getHeight() / 8f; // 8 items show
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, to, 0));
		// Two seconds of looper time let the wheel's scroll settle on the new item before Save
		// reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		content.findViewById(R.id.WheelSave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a band goal and says yes to syncing it. */
	private void pickAndSync(MainActivity goals, int row) {
		pick(goals, row);
		// After a band goal is saved, the app asks whether to sync it to the band.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(goals.getString(R.string.synPedometer), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int goal(String key) {
		// Unboxed to int, so a missing pref must come back as an Integer, as the -1 below shows.
		return (Integer) ConfigHelper.getSharePref(app, "setting", key, ConfigHelper.DATA_INT);
	}

	@Test
	public void goalsPickedOnTheWheelsAreSavedWrittenToTheBandAndSentToTheCloud() throws Exception {
		Band band = new Band();
		MainActivity goals = MainActivityTest.open("settings_goals_item_key");
		// The dateType extra makes the goals page the first fragment.
		assertEquals(TabGoalsActivity.class, goals.fragments.get(0).getClass());
		// no band bound: the sync asked for does nothing and keeps nothing
		pickAndSync(goals, R.id.rl_step);
		// One item up from the 7000 default gives 8000.
		assertEquals("8000", text(goals.getWindow().getDecorView(), R.id.goal_bar_step_val));
		// Read as -1 with no band bound: the goal is shown but not stored.
		assertEquals(-1, goal("total_target_steps_key")); // none stored
		assertEquals(0, band.stepGoal);

		// With the band's address stored, the sync reaches the Band object.
		ConfigHelper.setSharePref(app, "setting", "MAC_KEY", Band.ADDRESS);
		for (int row : new int[] { R.id.rl_step, R.id.rl_distance, R.id.rl_calories, R.id.rl_sleep }) {
			// Clearing the dialogs makes the wait below see only this row's success message.
			ShadowAlertDialog.reset();
			if (row == R.id.rl_sleep) {
				// The sleep goal triggers no sync question, so pickAndSync's assertion would fail
				// on it.
				pick(goals, row); // the sleep goal goes to the cloud alone
			} else {
				pickAndSync(goals, row);
			}
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& goals.getString(R.string.success).equals(lastMessage()));
		}
		// The step row is turned a second time, going from 8000 to 9000.
		assertEquals(9000, goal("total_target_steps_key"));
		assertEquals(6, goal("total_target_distance_key"));
		assertEquals(400, goal("total_target_calories_key"));
		assertEquals(9, goal("total_target_sleep_key"));
		assertEquals(9000, band.stepGoal);
		// The band gets 6000 for the stored distance goal of 6, that is 6 times 1000.
		assertEquals(6000, band.distanceGoal);
		assertEquals(400, band.calorieGoal);
		HttpUtil http = new HttpUtil();
		int status = http.httpGetReq(props.getProperty("server.goal.get") + "/" + userId);
		// Parse type "6" reads the goal answer; the test expects 0 and the four cloud goals in
		// PublicData.
		assertEquals(0, new HttpResDataService(app).commonParse(status, http.httpResponseResult, "6"));
		assertEquals(Arrays.asList(9000, 6, 400, 9), Arrays.asList(PublicData.cloud_goal_step,
				PublicData.cloud_goal_dis, PublicData.cloud_goal_cal, PublicData.cloud_goal_sleep));

		long now = System.currentTimeMillis();
		// Shifting now by the zone's offset makes the date the local one, matching the dates the
		// pages query.
		long today = TimesrUtils.getUnixDate((now + TimeZone.getDefault().getOffset(now)) / 1000);
		// Hour 0 with 4500 steps, 200 calories and 3000 for distance gives 50% on each row: 4500
		// of 9000, 200 of 400 and 3000 of 6000.
		new DBService(app).upDateSportsCacheData(Arrays.asList(new SportDataCache(today, 0, 4500, 200, 3000f)),
				"2000-01-01", "2100-01-01");
		View sports = MainActivityTest.open("").getWindow().getDecorView();
		for (int id : new int[] { R.id.tv_sports_steps_goal, R.id.tv_sports_distance_goal, R.id.tv_sports_calories_goal }) {
			assertEquals("50% of goal", text(sports, id));
		}
	}

	@Test
	public void goalsTypedInTheEditFieldsKeepTheOldGoalWhenEmptiedAndOpenTheWheelWhenAboveIt() {
		MainActivity goals = MainActivityTest.open("settings_goals_item_key");
		View page = goals.getWindow().getDecorView();
		// The edit button turns the goal values into editable fields.
		goals.findViewById(R.id.btn_notes_edit).performClick();
		((TextView) goals.findViewById(R.id.et_goal_bar_step_val)).setText("");
		((TextView) goals.findViewById(R.id.et_goal_bar_distance_val)).setText("600");
		goals.findViewById(R.id.btn_notes_edit_ok).performClick();
		// An emptied field keeps the old 7000 instead of storing an empty or zero goal.
		assertEquals("7000", text(page, R.id.goal_bar_step_val));
		// 600 is stored as typed, even though it is above the wheel's range.
		assertEquals(600, goal("total_target_distance_key"));
		goals.findViewById(R.id.rl_distance).performClick();
		// Saving the wheel without turning it, while the goal lies above its range, gives the
		// wheel's last item.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.WheelSave).performClick();
		assertEquals("500", text(page, R.id.goal_bar_distance_val)); // the wheel's last item
	}

	/** LoginActivity's GetRemindRunnable: the cloud's reminders kept for the reminders tab. */
	private void fetchReminders() {
		HttpUtil http = new HttpUtil();
		// watchId is sent empty; parse type "10" reads the reminder answer.
		int status = http.httpReq("post", props.getProperty("server.remind.get"), "userId=" + userId + "&watchId=");
		assertEquals(0, new HttpResDataService(app).commonParse(status, http.httpResponseResult, "10"));
	}

	@Test
	public void remindersFetchedAtLoginShowAndWithoutABandLeadToTheBandSetUpAndBack() {
		// Type 5 with "0011111" shows as Mon to Fri with its switch on; the next one, "1111111",
		// shows as Every day with its switch off.
		server.addRemind(userId, 5, "07:05", "0011111", true);
		server.addRemind(userId, 1, "18:30", "1111111", false);
		fetchReminders();

		MainActivity reminders = MainActivityTest.open("remind_item_key");
		ListView list = (ListView) reminders.findViewById(R.id.lv_remind_notes);
		// Both rows exist as children because setup laid the list out.
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("07:05", text(first, R.id.textview_remind_time));
		assertEquals("Mon Tue Wed Thu Fri", text(first, R.id.textview_remind_week));
		assertTrue(((ToggleButton) first.findViewById(R.id.togglebutton)).isChecked());
		assertEquals("18:30", text(second, R.id.textview_remind_time));
		assertEquals("Every day", text(second, R.id.textview_remind_week));
		assertFalse(((ToggleButton) second.findViewById(R.id.togglebutton)).isChecked());

		View pair = reminders.findViewById(R.id.btn_remind_bind);
		// No band address is stored, so the tab offers to pair one.
		assertEquals(View.VISIBLE, pair.getVisibility());
		pair.performClick();
		Intent setUp = shadowOf(reminders).getNextStartedActivity();
		assertEquals(SetUpDeviceActivity.class.getName(), setUp.getComponent().getClassName());
		// 2 marks the reminders tab as the screen that led to band set-up.
		assertEquals(2, PublicData.Is2ActivityIndex);
		SetUpDeviceActivity device = Robolectric.buildActivity(SetUpDeviceActivity.class, setUp).setup().get();
		// The return handler starts MainActivity again, which reopens on the reminders tab with
		// its radio button checked.
		device.btn_return_clicked(null);
		MainActivity back = MainActivityTest.open(shadowOf(device).getNextStartedActivity());
		assertEquals(TabRemindsActivity.class, back.fragments.get(0).getClass());
		assertTrue(((RadioButton) back.findViewById(R.id.tab_rb_b)).isChecked());
	}

	@Test
	public void aRemindersSwitchFlippedIsKeptAndShowsWhenTheTabReopens() {
		server.addRemind(userId, 1, "18:30", "1111111", false);
		fetchReminders();
		ListView list = (ListView) MainActivityTest.open("remind_item_key").findViewById(R.id.lv_remind_notes);
		// The switch starts off; one click turns it on, and a freshly opened tab must read it back
		// as on.
		list.getChildAt(0).findViewById(R.id.togglebutton).performClick();
		ListView again = (ListView) MainActivityTest.open("remind_item_key").findViewById(R.id.lv_remind_notes);
		assertTrue(((ToggleButton) again.getChildAt(0).findViewById(R.id.togglebutton)).isChecked());
	}
}
