package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.PropertiesUtil;
import cn.l28t.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.DBOpenHelper;
import cn.selnorex.pedometer.service.HttpResDataService;
import stubs.band.Band;
import stubs.cloud.CloudServer;

/** Setting up a band and removing it, with the band and the cloud stand-ins answering. */
@RunWith(RobolectricTestRunner.class)
public class BandSetUpTest {

	/**
	 * Shared by the tests and the activities, so preferences and the database written here are
	 * what the app reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reused by bindCheck. Each request leaves its answer in httpResponseResult for the next
	 * parse.
	 */
	private final HttpUtil http = new HttpUtil();
	private Properties props;
	private CloudServer server;
	private String userId;
	/**
	 * Replaced with a fresh band in the firmware test, so later steps talk to a second device.
	 */
	private Band band;
	/**
	 * The same service instance the activities bind to, so its connection state is what the app
	 * sees.
	 */
	private BluetoothLeService le;

	@Before
	public void setUp() throws Exception {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(app, R.raw.server);
		props = pu.getPropsObj();
		band = new Band();
		// Registering this binder means every bindService call for BluetoothLeService in the
		// activities receives this instance instead of starting another.
		le = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				le.onBind(null));
		server = new CloudServer(props);
		server.start();
		// The returned id is stored as the current user, so the app acts as signed in to this
		// account without a login screen.
		userId = server.addAccount("walker@example.com", "secret");
		ConfigHelper.setCommonSharePref(app, "setting", "CURRENT_USERID_ITEM", userId);
	}

	@After
	public void tearDown() {
		server.stop();
		// Closes the service's connection so a later test does not start with a connection left
		// over from this one.
		le.real_close();
	}

	/**
	 * Builds the activity class named by the started intent, passing the intent along. Idling the
	 * main looper afterwards runs work that creation posted.
	 */
	private static Activity open(Intent intent) throws ClassNotFoundException {
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The main looper runs while the app's worker threads talk to the cloud. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// Tries at most 500 times with 10 ms sleeps, so waits about five seconds of wall time. It
		// idles the main looper each round so results posted from worker threads get handled, and
		// fails if done is still false.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The server's bind check: 0 when the band is bound to an account, 7789 when not. */
	private int bindCheck() {
		// The raw HTTP status and the saved body are handed to the app's own parser, so the result
		// is the code the app would act on.
		int status = http.httpReq("post", props.getProperty("server.bind.check"), "watchId=" + band.serialNumber);
		return new HttpResDataService(app).commonParse(status, http.httpResponseResult, "18");
	}

	/** From the settings' band row to the search, Bluetooth off at first; then the band is picked. */
	private DeviceSearchingActivity searchAndPick() throws Exception {
		// Starting with Bluetooth off routes the flow through the enable page and its system
		// request.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ActivityController<SetUpDeviceActivity> setUpPage = Robolectric.buildActivity(SetUpDeviceActivity.class).setup();
		Activity setUp = setUpPage.get();
		setUp.findViewById(R.id.bt_bind).performClick();
		// the page has finished, and Android ends it: it no longer hears the band
		setUpPage.destroy();
		Activity turnOn = open(shadowOf(setUp).getNextStartedActivity());
		turnOn.findViewById(R.id.btn_next).performClick();
		Intent ask = shadowOf(turnOn).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		// Bluetooth is switched on before the result is delivered, so when the page reacts to
		// RESULT_OK the adapter really is enabled.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(turnOn).receiveResult(ask, Activity.RESULT_OK, null);
		Activity zefit = open(shadowOf(turnOn).getNextStartedActivity());
		zefit.findViewById(R.id.btn_next).performClick();

		DeviceSearchingActivity search = (DeviceSearchingActivity) open(shadowOf(zefit).getNextStartedActivity());
		// Runs the search page's delayed main-looper work for a second before the band starts
		// advertising.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		band.advertise();
		// The first list row is expected to show the advertised band's name, proving the scan
		// result reached the list.
		assertEquals(Band.NAME, text(search, R.id.tv_devlist_1));
		search.findViewById(R.id.tv_devlist_1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return search;
	}

	/**
	 * Stored height 180, weight 75, a 9000-step goal and the call switch are seeded, plus one
	 * reminder row, so each can be traced to what the band receives. Weight 75 arrives as 7500.
	 * The call switch alone gives switches 0x01. The seeded reminder is cleared from both band and
	 * table.
	 */
	@Test
	public void aBandFoundAndPickedIsBoundAndSetUp() throws Exception {
		ConfigHelper.setSharePref(app, "setting", "info_height", "180");
		ConfigHelper.setSharePref(app, "setting", "info_weight", "75");
		ConfigHelper.setSharePref(app, "setting", "total_target_steps_key", 9000);
		ConfigHelper.setSharePref(app, "setting", "NOTI_CALLSW_ITEM_KEY", true);
		SQLiteDatabase sql = new DBOpenHelper(app).getWritableDatabase();
		sql.execSQL("insert into tb_remind_notes (remind_type, remind_time_hours, remind_time_minutes, remind_week,"
				+ " remind_set_ok) values (?, ?, ?, ?, ?)", new Object[] { 1, 7, 30, "1111100", 1 });
		DeviceSearchingActivity search = searchAndPick();
		until(() -> app.getString(R.string.completed).equals(text(search, R.id.btn_next)));

		assertEquals(app.getString(R.string.SuccessfulSetUp), text(search, R.id.tv_tip));
		assertEquals(band.serialNumber, ConfigHelper.GetBind_DN(app));
		assertEquals(Band.ADDRESS, ConfigHelper.getSharePref(app, "setting", "MAC_KEY", ConfigHelper.DATA_STRING));
		assertEquals(0, bindCheck());
		// profile, clock, reminders, display, goals and switches were written to the band
		assertEquals(180, band.heightCm);
		assertEquals(7500, band.weight);
		assertTrue(band.remindersCleared);
		// the old band's reminders are gone from the phone too
		assertEquals(0, DatabaseUtils.queryNumEntries(sql, "tb_remind_notes"));
		assertTrue(band.displayFormat >= 0);
		assertEquals(9000, band.stepGoal);
		assertEquals(350, band.calorieGoal);
		assertEquals(5000, band.distanceGoal);
		assertEquals(0x01, band.notificationSwitches);

		search.findViewById(R.id.btn_next).performClick();
		Intent main = shadowOf(search).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("", main.getStringExtra("dateType"));
	}

	/**
	 * With no height or weight stored, the band still gets a profile: birth year 1978 and weight
	 * 7000.
	 */
	@Test
	public void aNewAccountsBandGetsTheDefaultProfileLowByteFirst() throws Exception {
		// no height or weight stored yet
		DeviceSearchingActivity search = searchAndPick();
		until(() -> app.getString(R.string.completed).equals(text(search, R.id.btn_next)));
		assertEquals(1978, band.birthYear);
		assertEquals(7000, band.weight);
	}

	/**
	 * The first set-up registers a band with firmware minor 30 with the cloud. A second, default
	 * band is then set up with the update prompt flag on. The search opens UpdateFirmware instead
	 * of finishing, and the bind check's 7789 and a step goal of 0 show the second band was
	 * neither bound nor given goals.
	 */
	@Test
	public void aBandWithOlderFirmwareThanTheServersOpensTheUpdate() throws Exception {
		// another band's set-up told the cloud of firmware 1.30; LoginActivity saw it was new (AccountTest)
		band.serialNumber = "L28T0000000000000002";
		band.firmwareMinor = 30;
		DeviceSearchingActivity newer = searchAndPick();
		until(() -> app.getString(R.string.completed).equals(text(newer, R.id.btn_next)));
		band = new Band();
		ConfigHelper.setSharePref(app, "setting", "ISSHOW_SERVER_FW_UPDATE", 1);
		DeviceSearchingActivity search = searchAndPick();
		// Waits for any activity start, since the update page replaces the completed state that
		// the other tests wait for.
		until(() -> shadowOf(search).peekNextStartedActivity() != null);

		assertEquals(UpdateFirmware.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		assertEquals(7789, bindCheck());
		assertEquals(0, band.stepGoal);
	}

	/**
	 * Binds the band on the server directly and stores its id and address, so the page opens
	 * already linked. The removal dialog is confirmed, then the test checks the server bind check,
	 * both preferences, the connection flag and the last paired device.
	 */
	@Test
	public void removingTheBandTellsTheCloudAndForgetsIt() throws Exception {
		// bound as the set-up leaves it, and linked
		http.httpReq("post", props.getProperty("server.bind.bind"), "userId=" + userId + "&watchId=" + band.serialNumber
				+ "&watchType=L28&isDefault=1&watchTime=2024-01-01");
		ConfigHelper.setSharePref(app, "setting", "CURRENT_BIND_ID_ITEM", band.serialNumber);
		ConfigHelper.setSharePref(app, "setting", "MAC_KEY", Band.ADDRESS);
		le.connect(Band.ADDRESS);
		Activity setUp = open(new Intent(app, SetUpDeviceActivity.class));
		assertTrue(BluetoothLeService.isConnected);
		// the band's services found, the page asks for its serial number, which the band sends
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> BluetoothLeService.ACTION_DATA_AVAILABLE
				.equals(sent.getAction()) && sent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA)[2] == 0x04));
		// A bound band hides the bind button. Its return after removal is what the test waits for.
		assertEquals(View.GONE, setUp.findViewById(R.id.bt_bind).getVisibility());

		setUp.findViewById(R.id.bt_remove).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> setUp.findViewById(R.id.bt_bind).getVisibility() == View.VISIBLE);

		assertEquals(View.GONE, setUp.findViewById(R.id.bt_remove).getVisibility());
		assertEquals(7789, bindCheck());
		assertEquals("", ConfigHelper.GetBind_DN(app));
		assertEquals("", ConfigHelper.getSharePref(app, "setting", "MAC_KEY", ConfigHelper.DATA_STRING));
		assertFalse(BluetoothLeService.isConnected);
		assertNull(BluetoothLeService.lastpairedble);
	}
}
