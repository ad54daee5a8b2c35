package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.PropertiesUtil;
import cn.l28t.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.UI.WheelPopupTest;
import cn.selnorex.pedometer.service.BluetoothLeService;
import stubs.band.Band;
import stubs.cloud.CloudServer;

/** The settings pages, opened from the settings tab with the band and the cloud stand-ins answering. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

	/**
	 * Assigned in setUp, so each test reads the Robolectric application of its own run.
	 */
	private Application app;
	/**
	 * A fresh band per test, whose serial number and address are stored as the linked device in
	 * setUp.
	 */
	private Band band;
	private Properties props;
	private CloudServer server;
	private String userId;
	/** The page open(row) opened last. */
	private ActivityController<MainActivity> pageController;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		band = new Band();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				Robolectric.buildService(BluetoothLeService.class).create().get().onBind(null));
		// The connection flag is static, so it is reset here and every test starts unconnected.
		BluetoothLeService.isConnected = false;
		set("MAC_KEY", Band.ADDRESS);
		set("CURRENT_BIND_ID_ITEM", band.serialNumber);
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(app, R.raw.server);
		props = pu.getPropsObj();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Every preference these tests touch lives in the "setting" file.
	 */
	private void set(String item, Object value) {
		ConfigHelper.setSharePref(app, "setting", item, value);
	}

	/**
	 * The tests pass 1 where they expect a String, 2 for an Integer and 4 for a Boolean.
	 */
	private Object get(String item, int type) {
		return ConfigHelper.getSharePref(app, "setting", item, type);
	}

	/** The cloud stand-in with a signed-in account. */
	private void signedIn() throws Exception {
		// Only tests that need the cloud create it, which is why tearDown checks for null.
		server = new CloudServer(props);
		server.start();
		userId = server.addAccount("walker@example.com", "secret");
		set("CURRENT_USERID_ITEM", userId);
		set("CURRENT_REGID_ITEM", "walker@example.com");
		set("CURRENT_EMAIL_ITEM1", "walker@example.com");
	}

	/** What the stand-in answers to a GET of the named address with the user's id. */
	private String cloud(String key) {
		// Appends the user's id as the last path segment of the configured address and returns the
		// body, so the tests can read what the cloud now holds.
		HttpUtil http = new HttpUtil();
		http.httpGetReq(props.getProperty(key) + "/" + userId);
		return http.httpResponseResult;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the band, the main looper and the cloud threads run until done is true. */
	private static void until(Callable<Boolean> done) throws Exception {
		// At most 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
		// answers posted from background threads are handled.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.call());
	}

	/** Opens the settings tab, taps the row and returns the page MainActivity opens for it. */
	private MainActivity open(int row) {
		// The dateType extra makes MainActivity show the settings tab. The row's tap starts
		// another MainActivity, which is built from that exact intent.
		MainActivity settings = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("dateType", "settings_item_key")).setup().get();
		idle();
		settings.findViewById(row).performClick();
		// The controller is kept so a test can take the page through pause, stop and destroy while
		// work is in flight.
		pageController = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity());
		MainActivity page = pageController.setup().get();
		idle();
		return page;
	}

	private static Fragment page(MainActivity activity) {
		// The page's content is its first fragment, which lets tests check which page class was
		// opened.
		return activity.fragments.get(0);
	}

	/** Taps a view the user sees. */
	private static void click(MainActivity activity, int id) {
		// Fails on a hidden view, so a tap cannot pass on something the user could not reach.
		assertTrue(activity.findViewById(id).isShown());
		activity.findViewById(id).performClick();
		idle();
	}

	/** Taps the positive button of the latest dialog. */
	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the Back the user sees on the activity. */
	private static void back(Activity activity) {
		// Matches the back string in either text or content description, and taps the first match
		// that is shown. Several may exist while only one is on screen.
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.back),
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (View view : found) {
			if (view.isShown()) {
				view.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no Back shown");
	}

	/** The Back button returns to the settings tab. */
	private static void returnsToSettings(MainActivity page) {
		// Leaving a page starts MainActivity again on the settings tab, rather than only
		// finishing.
		back(page);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("settings_item_key", next.getStringExtra("dateType"));
	}

	/** The shown view with this text, or null. */
	private static TextView shown(View view, String text) {
		// Depth-first over the view tree. isShown also checks the ancestors, so text inside a
		// hidden group is never returned.
		if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = shown(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Call and calendar switches are turned on in turn, each awaited in preferences. Together they
	 * give band switches 0x21 and the cloud status string "1000010".
	 */
	@Test
	public void eachNotificationSwitchIsSavedWrittenToTheBandAndSent() throws Exception {
		signedIn();
		MainActivity page = open(R.id.setting_notifications);
		assertEquals(NotificationActivity.class, page(page).getClass());
		click(page, R.id.noti_call_btn);
		until(() -> (Boolean) get("NOTI_CALLSW_ITEM_KEY", 4));
		click(page, R.id.noti_cal_btn);
		until(() -> (Boolean) get("NOTI_CALSW_ITEM_KEY", 4));
		assertEquals(0x21, band.notificationSwitches);
		assertTrue(cloud("server.get_notisw").contains("\"status\":\"1000010\""));
		returnsToSettings(page);
	}

	/**
	 * After the company text, back stays inside the help page and shows its list again. Terms and
	 * support then leave as view and mailto intents built from the configured address and email.
	 */
	@Test
	public void helpShowsTheCompanyTextOpensTheTermsAndMailsSupport() {
		MainActivity page = open(R.id.setting_help);
		click(page, R.id.layout_about_us);
		assertTrue(page.findViewById(R.id.tv_company_info).isShown());
		assertEquals(app.getString(R.string.about_text), text(page, R.id.tv_company_info));
		back(page);
		assertTrue(page.findViewById(R.id.layout_content).isShown());
		click(page, R.id.layout_terms_service);
		Intent terms = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals(props.getProperty("server.terms.service.address"), terms.getDataString());
		click(page, R.id.layout_contact_support);
		Intent mail = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + props.getProperty("server.support.email"), mail.getDataString());
		returnsToSettings(page);
	}

	/**
	 * Searches the whole window for the version text and the app name, so either may sit in any
	 * shown view.
	 */
	@Test
	public void aboutShowsTheAppsNameAndVersion() {
		MainActivity page = open(R.id.setting_about);
		assertEquals(AboutAppActivity.class, page(page).getClass());
		View screen = page.getWindow().getDecorView();
		assertTrue(shown(screen, "Version 1.0") != null && shown(screen, app.getString(R.string.app_name)) != null);
		returnsToSettings(page);
	}

	/** Turns the wheel with this id of the shown popup by rows. */
	private void turn(int wheelId, float rows) {
		// Wheels are found inside the latest popup by id, and the turns go through
		// WheelPopupTest's helpers.
		WheelPopupTest.turn(WheelPopupTest.wheel(shadowOf(app).getLatestPopupWindow(), wheelId), rows);
	}

	private void popupButton(int id) {
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		idle();
	}

	/** A metric profile stored from an earlier save. */
	private void metricProfile() {
		set("CURRENT_NAME_ITEM", "Walker");
		set("SEX_ITEM", true);
		set("YEAR_ITEM", 1990);
		set("MONTH_ITEM", 5);
		set("DAY_ITEM", 17);
		set("info_height", "170.0");
		set("info_weight", "70.0");
		set("heightunit", "1");
		set("weightunit", "1");
	}

	/**
	 * Starts from a stored metric profile: 170 cm, 70 kg, born 1990-05-17. The name contains an
	 * ampersand and quotes, so the cloud's answer must carry them escaped.
	 */
	@Test
	public void aProfilePickedInImperialIsSavedSentToTheBandAndTheCloud() throws Exception {
		signedIn();
		metricProfile();
		MainActivity page = open(R.id.setting_profile);
		((TextView) page.findViewById(R.id.edittext_name)).setText("Ann & \"Bo\"");
		click(page, R.id.layout_gender);
		// One row down on the gender wheel gives Female, which reaches the band as sex 1 and is
		// stored as SEX_ITEM false.
		turn(R.id.select_wheel, 1);
		popupButton(R.id.WheelSave);
		click(page, R.id.layout_birthdate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 2 is March. The band gets month 3 and the cloud
		// "1985-3-9".
		date.getDatePicker().updateDate(1985, 2, 9);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		click(page, R.id.layout_height);
		turn(3, -1); // ft in: 170 cm is 5'7"
		// From 5'7" two rows up gives 5'9", stored as 69 inches (5 × 12 + 9) and sent to the band
		// as 175 cm.
		turn(2, 2);
		popupButton(R.id.HeightWheelSave);
		assertEquals("Female", text(page, R.id.tvgender1));
		assertEquals("5'9\" ft in", text(page, R.id.height_textview));
		// The stored 70 kg is shown as 154.32 lbs once the height unit is switched.
		assertEquals("154.32 lbs", text(page, R.id.weight_textview));

		// "0" is the height-unit value stored after an imperial pick. The cloud still reports
		// heightUnit 1 for it.
		saveProfile(page, "0");

		assertEquals(1, band.sex);
		assertEquals(1985 * 10000 + 3 * 100 + 9, band.birthYear * 10000 + band.birthMonth * 100 + band.birthDay);
		assertEquals(175, band.heightCm);
		// 6999 rather than 7000, because the weight comes back from the 154.32 lbs shown, not from
		// the stored kilograms.
		assertEquals(6999, band.weight);
		assertEquals(0x02, band.displayFormat & 0x02);
		assertEquals("69", get("info_height", 1));
		assertEquals("154.32", get("info_weight", 1));
		assertEquals(false, get("SEX_ITEM", 4));
		assertEquals("Ann & \"Bo\"", get("CURRENT_NAME_ITEM", 1));
		cloudProfileHas("\"nickName\":\"Ann & \\\"Bo\\\"\"", "\"gender\":\"1\"", "\"birthDay\":\"1985-3-9\"", "\"height\":\"69\"",
				"\"heightUnit\":\"1\"", "\"weight\":\"154.32\"", "\"weightUnit\":\"1\"");
		returnsToSettings(page);
	}

	/**
	 * Only a name is stored. Two rows on wheel 1 give 5'11", stored as 71 inches (5 × 12 + 11) and
	 * sent to the band as 180 cm, with an empty weight in the cloud.
	 */
	@Test
	public void aNewUsersHeightPickedInImperialWithNoWeightYetIsSaved() throws Exception {
		signedIn();
		set("CURRENT_NAME_ITEM", "Walker");
		MainActivity page = open(R.id.setting_profile);
		click(page, R.id.layout_height);
		turn(3, -1); // ft in
		turn(1, 2);
		popupButton(R.id.HeightWheelSave);
		assertEquals("5'11\" ft in", text(page, R.id.height_textview));

		saveProfile(page, "0");
		assertEquals(180, band.heightCm);
		assertEquals("71", get("info_height", 1));
		cloudProfileHas("\"height\":\"71\"", "\"heightUnit\":\"1\"", "\"weight\":\"\"");
		// A freshly opened profile page shows the stored height with two apostrophes for inches.
		assertEquals("5'11'' ft in", text(open(R.id.setting_profile), R.id.height_textview));
	}

	/** Saves the profile: SynBaseInfoActivity writes it to the band, then it goes to the cloud. */
	private void saveProfile(MainActivity page, String heightUnit) throws Exception {
		// Tapping save starts SynBaseInfoActivity for a result. The test builds that activity
		// itself, waits until it finishes writing to the band, and then passes its result code and
		// intent back to the page.
		click(page, R.id.tv_save);
		ShadowActivity.IntentForResult sync = shadowOf(page).getNextStartedActivityForResult();
		SynBaseInfoActivity syn = Robolectric.buildActivity(SynBaseInfoActivity.class, sync.intent).setup().get();
		until(syn::isFinishing);
		shadowOf(page).receiveResult(sync.intent, shadowOf(syn).getResultCode(), shadowOf(syn).getResultIntent());
		// The stored height unit changing to the expected value is what marks the page's own save
		// as done.
		until(() -> heightUnit.equals(get("heightunit", 1)));
	}

	/**
	 * Logs in with the original password and checks the login answer for each field. A failed
	 * check names the field that was missing.
	 */
	private void cloudProfileHas(String... fields) {
		HttpUtil http = new HttpUtil();
		http.httpReq("post", props.getProperty("server.login.address"), "account=walker@example.com&password=secret");
		for (String field : fields) {
			assertTrue(field, http.httpResponseResult.contains(field));
		}
	}

	/**
	 * Starts from an imperial profile: 69 inches, 154.32 lbs. Turning to cm gives 175 cm, and
	 * 154.32 lbs is shown as 69.9 kg, which reaches the band as 6990.
	 */
	@Test
	public void aProfileTurnedToMetricSendsTheWeightShownToTheBand() throws Exception {
		signedIn();
		metricProfile();
		set("info_height", "69");
		set("info_weight", "154.32");
		set("heightunit", "0");
		set("weightunit", "0");
		MainActivity page = open(R.id.setting_profile);
		click(page, R.id.layout_height);
		turn(3, 1); // cm: 5'9" is 175 cm
		popupButton(R.id.HeightWheelSave);
		assertEquals("69.9 kg", text(page, R.id.weight_textview));
		saveProfile(page, "1");
		assertEquals(175, band.heightCm);
		assertEquals(6990, band.weight);
		assertEquals(0, band.displayFormat & 0x02);
		cloudProfileHas("\"height\":\"175.0\"", "\"heightUnit\":\"0\"", "\"weight\":\"69.9\"", "\"weightUnit\":\"0\"");
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * An empty stored name blocks saving with the reg_username_null message. A wrong old password
	 * is refused, and the right one changes the password, as a login with the new one proves.
	 */
	@Test
	public void aNameIsNeededAndThePasswordChangesOnlyWithTheOldOne() throws Exception {
		signedIn();
		metricProfile();
		set("CURRENT_NAME_ITEM", "");
		MainActivity page = open(R.id.setting_profile);
		click(page, R.id.tv_save);
		assertEquals(app.getString(R.string.reg_username_null), dialogMessage());

		click(page, R.id.modify_password);
		((TextView) page.findViewById(R.id.oldpassword)).setText("guess");
		((TextView) page.findViewById(R.id.newpassword)).setText("newsecret");
		((TextView) page.findViewById(R.id.repeatedpassword)).setText("newsecret");
		click(page, R.id.btn_modify_pwd);
		until(() -> app.getString(R.string.oldincorrect).equals(dialogMessage()));
		((TextView) page.findViewById(R.id.oldpassword)).setText("secret");
		click(page, R.id.btn_modify_pwd);
		until(() -> app.getString(R.string.revisedsuccessfully).equals(dialogMessage()));
		HttpUtil http = new HttpUtil();
		http.httpReq("post", props.getProperty("server.login.address"), "account=walker@example.com&password=newsecret");
		assertTrue(http.httpResponseResult.contains("\"result\":\"0\""));

		// the page is left while the next change is on its way: the answer comes to no page
		Throwable[] crash = new Throwable[1];
		// The default handler is swapped so that an exception on any thread, including a worker
		// answering a destroyed page, is caught in crash.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			((TextView) page.findViewById(R.id.oldpassword)).setText("newsecret");
			((TextView) page.findViewById(R.id.newpassword)).setText("thirdsecret");
			((TextView) page.findViewById(R.id.repeatedpassword)).setText("thirdsecret");
			// The click and the page's teardown run while holding the server object's monitor, so
			// any server code that locks the same object cannot answer between them.
			synchronized (server) {
				click(page, R.id.btn_modify_pwd);
				pageController.pause().stop().destroy();
			}
			// A successful login with the third password shows the change reached the cloud. The
			// sleep and idle then let any late answer run before crash is checked.
			until(() -> http.httpReq("post", props.getProperty("server.login.address"),
					"account=walker@example.com&password=thirdsecret") == 200
					&& http.httpResponseResult.contains("\"result\":\"0\""));
			Thread.sleep(200);
			idle();
			assertNull(crash[0]);
		} finally {
			// Restored even on failure, so later tests keep the normal handler.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** Sets the time on the shown time picker and confirms it. */
	private static void pickTime(int hour, int minute) {
		// The time picker is the latest dialog the tap opened.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Starts from 12-hour format, height unit "0" and minor version 20. Switching to 24 hours is
	 * confirmed, stored and written to the band along with the distance unit. Country row 3
	 * (France) is stored as code 4 and marked with the advanced_select image.
	 */
	@Test
	public void theTimeFormatIsSavedAndWrittenWithTheUnitAndACountryIsPicked() throws Exception {
		set("heightunit", "0");
		set("CURRENT_VER_MINOR_ITEM", 20);
		set("time_format_key", "12");
		MainActivity page = open(R.id.setting_timeformat);
		assertTrue(page.findViewById(R.id.iv_timeformat_12).isShown());
		click(page, R.id.layout_timeformat_24);
		yes();
		// Waiting on the stored format lets the band write, done off the main thread, complete
		// before displayFormat is read.
		until(() -> "24".equals(get("time_format_key", 1)));
		assertEquals(0x02, band.displayFormat); // 24 hours, miles
		assertEquals(app.getString(R.string.success), dialogMessage());

		click(page, R.id.layout_country);
		Intent country = shadowOf(page).getNextStartedActivity();
		assertEquals(CountryActivity.class.getName(), country.getComponent().getClassName());
		CountryActivity list = Robolectric.buildActivity(CountryActivity.class, country).setup().get();
		assertEquals(app.getString(R.string.country), ((TextView) list.findViewById(R.id.title)).getText().toString());
		ListView countries = (ListView) list.findViewById(R.id.lv_country);
		shadowOf(countries).performItemClick(3);
		assertEquals(4, get("country_code_key", 2));
		assertEquals("France", ((Map<?, ?>) countries.getAdapter().getItem(3)).get("ItemTitle"));
		assertEquals(R.drawable.advanced_select, ((Map<?, ?>) countries.getAdapter().getItem(3)).get("ItemImage"));
		back(list);
		assertTrue(list.isFinishing());
		returnsToSettings(page);
	}

	/**
	 * Turning the sleep schedule on with bedtime 22:30 and wake-up 06:45 reaches the band as [22,
	 * 30, 6, 45]. In the cloud the hours are zero-padded. The inactivity reminder uses spinner
	 * entry 3, 09:00 to 18:30, and the first and third day toggles.
	 */
	@Test
	public void presetSleepAndTheInactivityReminderAreSavedWrittenToTheBandAndSent() throws Exception {
		signedIn();
		MainActivity page = open(R.id.setting_advanced);
		assertTrue(page.findViewById(R.id.sv_sleepSet).isShown());
		assertEquals("Turn sleep schedule on", text(page, R.id.tv_sleepsw));
		click(page, R.id.btn_sleepsw);
		assertEquals("Turn sleep schedule off", text(page, R.id.tv_sleepsw));
		click(page, R.id.layout_sleep_bedtime);
		pickTime(22, 30);
		click(page, R.id.layout_sleep_wakeuptime);
		pickTime(6, 45);
		click(page, R.id.tv_save);
		yes();
		until(() -> Integer.valueOf(22).equals(get("SLEEP_BEDTIMEH_KEY", 2)));
		assertEquals("[22, 30, 6, 45]", Arrays.toString(band.autoSleep));
		assertTrue(cloud("server.remind.get")
				.contains("\"sleepTime\":{\"startTime\":\"22:30\",\"endTime\":\"06:45\",\"status\":\"1\"}"));

		click(page, R.id.layout_inactivity);
		click(page, R.id.cbx_inactivitysw);
		((Spinner) page.findViewById(R.id.intervalSpn)).setSelection(3); // 1 hour
		click(page, R.id.layout_inactivity_start);
		pickTime(9, 0);
		click(page, R.id.layout_inactivity_end);
		pickTime(18, 30);
		click(page, R.id.togglebutton_time1);
		click(page, R.id.togglebutton_time3);
		click(page, R.id.tv_save);
		yes();
		until(() -> (Boolean) get("INACTIVITY_SW_KEY", 4));
		// on with the first and third day, every 60 minutes from 09:00 to 18:30
		assertEquals("[1, -123, 60, 9, 0, 18, 30, 100, 0]", Arrays.toString(band.inactivity));
		// Each day toggle sets its own position in the week string, so days one and three give
		// "1010000".
		assertEquals("1010000", get("INACTIVITY_WEEKS_KEY", 1));
		assertTrue(cloud("server.remind.get").contains("\"inactivity\":{\"startTime\":\"09:00\",\"endTime\":\"18:30\","
				+ "\"interval\":\"60\",\"repeat\":\"1010000\",\"status\":\"1\"}"));
		back(page);
		assertTrue(page.findViewById(R.id.sv_advanced).isShown());
		returnsToSettings(page);
	}

	/**
	 * Runs without the cloud. Call push is confirmed and gives push mode 0x09. Brightness level 2
	 * is stored as 2 but reaches the band as 1. 24-hour with date, then month-first date order,
	 * each confirmed, end in display format 0x0C.
	 */
	@Test
	public void theCallPushBrightnessAndDateOrderOfTheListReachTheBand() throws Exception {
		MainActivity page = open(R.id.setting_advanced);
		click(page, R.id.layout_inactivity);
		click(page, R.id.btn_left2);
		click(page, R.id.layout_pushset);
		click(page, R.id.togCall);
		yes();
		until(() -> (Boolean) get("is_call_push", 4));
		assertEquals(0x09, band.pushMode);
		// The minor version is read back after the call push, though this test never stores one.
		assertEquals(20, get("CURRENT_VER_MINOR_ITEM", 2));
		click(page, R.id.btn_left2);
		click(page, R.id.img_bri02);
		until(() -> Integer.valueOf(2).equals(get("BRIGHTNESS_ITEM_KEY", 2)));
		assertEquals(1, band.brightness);
		click(page, R.id.layout_timeformat);
		click(page, R.id.layout_timeformat_24_date);
		yes();
		until(() -> "24_d".equals(get("time_format_key", 1)));
		click(page, R.id.layout_date_mm);
		yes();
		until(() -> Integer.valueOf(1).equals(get("DATE_TYPE_ITEM_KEY", 2)));
		assertEquals(0x0C, band.displayFormat); // 24 hours, km, the date as month and day
	}
}
