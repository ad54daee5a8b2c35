/*
 * Robolectric tests that drive the account screens: welcome, register, log in and forgot password.
 * Each test opens an activity, types into fields, presses buttons and follows every started intent
 * to the next screen. The helpers all idle the main looper after acting, and await polls while the
 * screens' network threads talk to a CloudServer that a test starts only when it needs one. State
 * passed between screens lives in the "setting" SharedPreferences: tests seed it before opening a
 * screen and read it afterwards. The properties loaded from R.raw.server configure the CloudServer
 * and also give post its addresses.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.service.DBOpenHelper;
import cn.selnorex.pedometer.service.DBService;
import cn.l28t.selnorex.pedometer.activity.R;
import stubs.cloud.CloudServer;

/** Welcome, register, log in and forgot password, driven from the welcome screen against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Application app;
	private Properties props;
	private CloudServer server;
	/**
	 * Captured when JUnit builds the instance for each test, so tearDown can restore whatever
	 * default the JVM had before a test changed it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PropertiesUtil pu = new PropertiesUtil();
		// The same properties file supplies the server addresses to the CloudServer and to post,
		// so both point at one place.
		pu.initResRawPropFile(app, R.raw.server);
		props = pu.getPropsObj();
	}

	@After
	public void tearDown() {
		// TimeZone.setDefault is JVM-wide, so without this the zone set in the login test would
		// leak into later tests.
		TimeZone.setDefault(zone);
		// Null in tests that never call startServer, such as the welcome test.
		if (server != null) {
			server.stop();
		}
	}

	private void startServer() throws Exception {
		// Each call creates a new server, so accounts and records added in one test are not seen
		// by another.
		server = new CloudServer(props);
		server.start();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create, start and resume; idling afterwards lets work posted during those
		// steps finish before the test asserts anything.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The screen the activity opened, built from the intent it started. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// intent can be read only once, and a second call returns the next one or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checking the class name first makes a wrong screen fail here, rather than building an
		// activity from the wrong intent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	private static String started(Activity from) {
		// This also consumes the intent, which is why the welcome test's later next call sees the
		// LoginActivity intent and not the RegActivity one.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void press(Activity activity, int id) {
		// Idling after the click runs handlers and dialogs that the click posted to the main
		// looper.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds in all. Idling the looper on each round
		// delivers the callbacks that background threads post back to the UI.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition never held within the limit.
		assertTrue(done.getAsBoolean());
	}

	private static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so the waiting spinner is excluded; otherwise it
		// would be taken for the message. Dismissed dialogs are also excluded, so a dialog that
		// has already had OK pressed no longer counts.
		return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : dialog;
	}

	/** Waits for the message dialog, reads it and presses OK. */
	private static String message() throws InterruptedException {
		await(() -> shownDialog() != null);
		AlertDialog dialog = shownDialog();
		String text = shadowOf(dialog).getMessage().toString();
		// Pressing OK dismisses the dialog, so the next call to message waits for a new one
		// instead of reading this one again.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	private SharedPreferences settings() {
		// Mode 0 is MODE_PRIVATE; the file name matches the "setting" name passed to
		// ConfigHelper.setSharePref.
		return app.getSharedPreferences("setting", 0);
	}

	/** Posts a form to a server address, as the settings screens upload. */
	private void post(String key, String params) {
		// Fails unless the server answers HTTP 200; key names an address in the loaded properties.
		assertEquals(200, new HttpUtil().httpReq("post", props.getProperty(key), params));
	}

	@Test
	public void welcomeOpensRegisterAndLoginAndSkipsToLoginOnceSignedIn() {
		WelcomeActivity welcome = open(WelcomeActivity.class, null);
		press(welcome, R.id.btn_reg);
		// The register button starts RegActivity but leaves welcome running, while the login
		// button finishes it.
		assertEquals(RegActivity.class.getName(), started(welcome));
		assertFalse(welcome.isFinishing());
		press(welcome, R.id.btn_login);
		LoginActivity login = next(welcome, LoginActivity.class);
		assertTrue(welcome.isFinishing());

		// signed in earlier: straight on to login, unless login's back button came here
		ConfigHelper.setSharePref(app, "setting", "login_username_key", "walker@example.com");
		ConfigHelper.setSharePref(app, "setting", "login_password_key", "secret");
		ArrayList<View> backButton = new ArrayList<View>();
		// The back button is found by its content description, which equals the back string.
		login.getWindow().getDecorView().findViewsWithText(backButton, login.getString(R.string.back),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		backButton.get(0).performClick();
		// Welcome is opened with the intent that login's back button started, so it can tell it
		// came from login.
		WelcomeActivity back = open(WelcomeActivity.class, shadowOf(login).getNextStartedActivity());
		assertFalse(back.isFinishing());
		// With that intent it neither finishes nor starts login, even though credentials are
		// stored.
		assertNull(shadowOf(back).getNextStartedActivity());
		// A null intent with the same stored credentials makes welcome finish itself and start
		// login.
		WelcomeActivity again = open(WelcomeActivity.class, null);
		assertTrue(again.isFinishing());
		assertEquals(LoginActivity.class.getName(), started(again));
	}

	@Test
	public void aNewAccountIsRegisteredAndSignsIn() throws Exception {
		startServer();
		WelcomeActivity welcome = open(WelcomeActivity.class, null);
		press(welcome, R.id.btn_reg);
		RegActivity reg = next(welcome, RegActivity.class);
		type(reg, R.id.reg_username, "Walker");
		// An address without a dot after the @ is rejected with reg_email_wrong, and no screen is
		// started.
		type(reg, R.id.reg_email, "walker+run@example");
		// a "+" in the address and the password, which a form must send encoded
		type(reg, R.id.reg_password, "se+cret&1");
		press(reg, R.id.reg_female);
		press(reg, R.id.btn_reg_submit);
		assertEquals(app.getString(R.string.reg_email_wrong), message());
		assertNull(shadowOf(reg).getNextStartedActivity());

		type(reg, R.id.reg_email, "walker+run@example.com");
		press(reg, R.id.btn_reg_submit);
		await(() -> reg.isFinishing());
		// On success the email becomes the stored login username.
		assertEquals("walker+run@example.com", settings().getString("login_username_key", ""));
		assertEquals("Walker", settings().getString("CURRENT_NAME_ITEM", ""));
		// The default here is true, so the assertion proves that pressing female wrote false.
		assertFalse(settings().getBoolean("SEX_ITEM", true));

		// login goes on with the new account, whose band the app will sync itself; no band is bound yet
		LoginActivity login = next(reg, LoginActivity.class);
		await(() -> login.isFinishing());
		assertTrue(settings().getBoolean("ALWAYS_ON_KEY", false));
		// No band is bound, so login leads to band set-up rather than the main screen.
		assertEquals(SetUpDeviceActivity.class.getName(), started(login));
		// Records which screen led to band set-up: 1 from login here, 2 from the reminders tab and
		// 3 from the settings row in the other tests.
		assertEquals(1, PublicData.Is2ActivityIndex);
	}

	@Test
	public void logInFetchesTheAccountsSettingsAndSportAndOpensTheMainScreen() throws Exception {
		// west of UTC, where a day's midnight in UTC is the evening before
		TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
		startServer();
		String uid = server.addAccount("walker@example.com", "secret");
		// Formatted in the Bogota default zone, so the record below falls on the local date that
		// the app queries.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The key is the date as yyyyMMdd followed by hour 09; it comes back as hour 9 with 1200
		// steps.
		server.addSportRecord(uid, today.replace("-", "") + "09", 1200, 50, 0.9);
		// The 9000 step target comes back as total_target_steps_key after login.
		post("server.goal.set", "personId=" + uid + "&stepsTarget=9000&distanceTarget=6&activeTimeTarget=45"
				+ "&caloriesTarget=400&sleepTarget=7");
		// The first three characters, 1, 0 and 1, come back as calls on, missed calls off and SMS
		// on.
		post("server.set_notisw", "userId=" + uid + "&status=1010000");
		// The start hour 22 is read back as SLEEP_BEDTIMEH_KEY.
		post("server.set_sleeptime", "userId=" + uid + "&startTime=22:30&endTime=06:45&status=1");
		// A 07:05 reminder, expected as one tb_remind_notes row with hours 7 and minutes 5.
		server.addRemind(uid, 1, "07:05", "1111111", true);
		// With the sync switch off, ALWAYS_ON_KEY ends up false, whereas the new account in the
		// register test gets true.
		server.setSyncSwitch(uid, false);
		// Version 1.30 is expected back as minor version 30, with the update flag set to 1.
		post("server.uploadFwVer", "watchId=L28T0000000000000002&firmwareVersion=1.30");
		// a band bound on this phone earlier
		ConfigHelper.setSharePref(app, "setting", "CURRENT_BIND_ID_ITEM", "0123456789ABCDEF0123");

		WelcomeActivity welcome = open(WelcomeActivity.class, null);
		press(welcome, R.id.btn_login);
		LoginActivity login = next(welcome, LoginActivity.class);
		// An empty email is rejected with reg_email_null before any request is made.
		press(login, R.id.btn_login);
		assertEquals(app.getString(R.string.reg_email_null), message());
		type(login, R.id.login_email, "walker@example.com");
		type(login, R.id.login_password, "guess");
		press(login, R.id.btn_login);
		// A wrong password shows login_username_wrong and leaves login open.
		assertEquals(app.getString(R.string.login_username_wrong), message());
		assertFalse(login.isFinishing());

		type(login, R.id.login_password, "secret");
		press(login, R.id.btn_login);
		await(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), started(login));
		assertEquals(uid, settings().getString("CURRENT_USERID_ITEM", ""));
		assertEquals("secret", settings().getString("login_password_key", ""));
		assertEquals(9000, settings().getInt("total_target_steps_key", 0));
		assertTrue(settings().getBoolean("NOTI_CALLSW_ITEM_KEY", false));
		assertFalse(settings().getBoolean("NOTI_MISCALLSW_ITEM_KEY", true));
		assertTrue(settings().getBoolean("NOTI_SMSSW_ITEM_KEY", false));
		assertFalse(settings().getBoolean("ALWAYS_ON_KEY", true));
		assertEquals(22, settings().getInt("SLEEP_BEDTIMEH_KEY", 0));
		// the server's firmware is newer than any seen before, so band set-up will offer the update
		assertEquals(1, settings().getInt("ISSHOW_SERVER_FW_UPDATE", 0));
		assertEquals(30, settings().getInt("SERVER_FW_MINOR_VER", 0));
		assertEquals(1, DatabaseUtils.queryNumEntries(new DBOpenHelper(app).getReadableDatabase(), "tb_remind_notes",
				"remind_time_hours = 7 and remind_time_minutes = 5"));
		DBService db = new DBService(app);
		// Sport records can still arrive after login finishes, so the database is polled until
		// today's hours appear.
		await(() -> !db.getCacheDataByHours(today, today, new int[1]).isEmpty());
		List<SportDataCache> hours = db.getCacheDataByHours(today, today, new int[1]);
		assertEquals(9, hours.get(0).sportDataHour);
		assertEquals(1200, hours.get(0).sportDataSteps);
	}

	@Test
	public void anAccountSignedInAfterAnotherGetsNoneOfItsGoalsSleepTimeOrInactivityReminder() throws Exception {
		startServer();
		String first = server.addAccount("walker@example.com", "secret");
		post("server.goal.set", "personId=" + first + "&stepsTarget=12000&distanceTarget=8&activeTimeTarget=50"
				+ "&caloriesTarget=520&sleepTarget=8");
		post("server.set_sleeptime", "userId=" + first + "&startTime=22:30&endTime=06:45&status=1");
		post("server.set_stay_remind", "userId=" + first + "&startTime=09:00&endTime=18:30&interval=60"
				+ "&repeat=1111100&status=1");
		// signed in on this phone earlier: login goes straight on
		ConfigHelper.setSharePref(app, "setting", "login_username_key", "walker@example.com");
		ConfigHelper.setSharePref(app, "setting", "login_password_key", "secret");
		LoginActivity login = open(LoginActivity.class, null);
		await(() -> login.isFinishing());
		// then a new account is registered, and login goes on with it
		RegActivity reg = open(RegActivity.class, null);
		type(reg, R.id.reg_username, "Runner");
		type(reg, R.id.reg_email, "runner@example.com");
		type(reg, R.id.reg_password, "secret");
		press(reg, R.id.reg_male);
		press(reg, R.id.btn_reg_submit);
		await(() -> reg.isFinishing());
		LoginActivity next = next(reg, LoginActivity.class);
		await(() -> next.isFinishing());
		// its cloud holds none: the defaults, not the first account's
		assertEquals(0, settings().getInt("total_target_steps_key", -1));
		assertFalse(settings().getBoolean("AUTOSLEEP_SW_ITEM_KEY", false));
		// Bedtime reads -1 rather than the first account's 22.
		assertEquals(-1, settings().getInt("SLEEP_BEDTIMEH_KEY", -1));
		assertFalse(settings().getBoolean("INACTIVITY_SW_KEY", false));
	}

	@Test
	public void forgotPasswordSendsTheEmail() throws Exception {
		startServer();
		server.addAccount("walker+run@example.com", "secret");
		WelcomeActivity welcome = open(WelcomeActivity.class, null);
		press(welcome, R.id.btn_login);
		LoginActivity login = next(welcome, LoginActivity.class);
		// The forgot-password link on login opens ForgotPwdActivity.
		press(login, R.id.login_forgot_password);
		ForgotPwdActivity forgot = next(login, ForgotPwdActivity.class);
		press(forgot, R.id.btn_reset_pwd);
		assertEquals(app.getString(R.string.reg_email_null), message());
		type(forgot, R.id.reset_email, "walker+run@example.com");
		press(forgot, R.id.btn_reset_pwd);
		await(() -> shownDialog() != null);
		// Success is shown as the dialog's title, so the title is read rather than the message.
		assertEquals(app.getString(R.string.success), shadowOf(shownDialog()).getTitle().toString());
	}
}
