/*
 * Robolectric tests of MainActivity's three tabs, its settings rows and the height of form fields,
 * together with static helpers that other tests in this package call. open builds MainActivity
 * from an intent, or from a dateType extra that selects the page, and idles the looper. shown
 * returns the class of the single visible fragment. The @Before method binds BluetoothLeService,
 * which the pages need.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.DBOpenHelper;
import cn.selnorex.pedometer.service.DBService;
import cn.l28t.selnorex.pedometer.activity.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** As Android does, binding BluetoothLeService gives its binder to the pages that bind it. */
	@Before
	public void bluetoothLeServiceRuns() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				Robolectric.buildService(BluetoothLeService.class).create().get().onBind(null));
	}

	static MainActivity open(Intent intent) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static MainActivity open(String dateType) {
		// The dateType extra picks the page: "" gives the sports tab, "settings_item_key"
		// settings, "remind_item_key" reminders and "settings_goals_item_key" the goals page.
		return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("dateType", dateType));
	}

	/** The class of the one fragment shown in the tab container. */
	static Class<?> shown(MainActivity activity) {
		Class<?> shown = null;
		for (Fragment fragment : activity.fragments) {
			if (fragment.isAdded() && !fragment.isHidden()) {
				// Fails if more than one fragment is visible; returns null if none is.
				assertEquals(null, shown);
				shown = fragment.getClass();
			}
		}
		return shown;
	}

	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void opensOnTheSportsTabAndSwitchesToRemindersAndSettings() {
		Application app = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		long today = TimesrUtils.getUnixDate((now + TimeZone.getDefault().getOffset(now)) / 1000);
		// Two hour records sum to 3500 steps and 2625 of distance, shown as "2.63 km"; 3500 of the
		// 7000 default goal gives 50%.
		new DBService(app).upDateSportsCacheData(Arrays.asList(new SportDataCache(today, 0, 1500, 60, 1125f),
				new SportDataCache(today, 1, 2000, 80, 1500f)), "2000-01-01", "2100-01-01");
		// A daily 07:05 reminder row that the reminders tab must list.
		new DBOpenHelper(app).getWritableDatabase().execSQL("insert into tb_remind_notes (remind_type, remind_time_hours,"
				+ " remind_time_minutes, remind_week, remind_set_ok) values (1, 7, 5, '1111111', 1)");

		MainActivity activity = open("");
		assertEquals(TabSportsNewActivity.class, shown(activity));
		assertEquals("3500", text(activity, R.id.tv_sports_steps));
		assertEquals("2.63 km", text(activity, R.id.tv_sports_distance));
		assertEquals("50% of goal", text(activity, R.id.tv_sports_steps_goal));
		click(activity, R.id.tab_rb_b);
		assertEquals(TabRemindsActivity.class, shown(activity));
		assertEquals("07:05", text(activity, R.id.textview_remind_time));
		click(activity, R.id.tab_rb_c);
		assertEquals(TabSettingActivity.class, shown(activity));
	}

	@Test
	public void eachSettingsRowOpensItsPage() {
		// rows and pages are parallel arrays: rows[i] must open pages[i].
		int[] rows = { R.id.setting_profile, R.id.setting_goals, R.id.setting_timeformat, R.id.setting_advanced,
				R.id.setting_notifications, R.id.setting_help, R.id.setting_about };
		Class<?>[] pages = { BaseSettingActivity.class, TabGoalsActivity.class, TimeFormatActivity.class,
				AdvancedActivity.class, NotificationActivity.class, HelpActivity.class, AboutAppActivity.class };
		MainActivity settings = open("settings_item_key");
		assertEquals(TabSettingActivity.class, shown(settings));
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i]);
			MainActivity page = open(shadowOf(settings).getNextStartedActivity());
			assertEquals(pages[i], shown(page));
			// Each settings page opens with the settings tab still checked.
			assertTrue(((RadioButton) page.findViewById(R.id.tab_rb_c)).isChecked());
		}
		click(settings, R.id.setting_band);
		assertEquals(SetUpDeviceActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// 3 marks the settings band row as the screen that led to band set-up.
		assertEquals(3, PublicData.Is2ActivityIndex);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theFormsShowTheirFieldsAndButtonsWholeOnASmallScreen() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
		MainActivity profile = open("settings_my_profile_item_key");
		View[] views = { login.findViewById(R.id.login_email), login.findViewById(R.id.login_password),
				login.findViewById(R.id.btn_login), forgot.findViewById(R.id.reset_email),
				forgot.findViewById(R.id.btn_reset_pwd), profile.findViewById(R.id.btn_save) };
		for (View view : views) {
			TextView field = (TextView) view;
			// A field must be at least one line tall plus its padding, so no text is cut off.
			assertTrue(field.getHeight() >= field.getLineHeight() + field.getPaddingTop() + field.getPaddingBottom());
		}
	}
}
