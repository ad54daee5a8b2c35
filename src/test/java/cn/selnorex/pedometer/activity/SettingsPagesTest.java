package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Properties;
import java.util.concurrent.Callable;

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
import cn.l28t.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.service.BluetoothLeService;
import stubs.band.Band;
import stubs.cloud.CloudServer;

/** The settings pages, opened from the settings tab with the band and the cloud stand-ins answering. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

	private Application app;
	private Band band;
	private Properties props;
	private CloudServer server;
	private String userId;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		band = new Band();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				Robolectric.buildService(BluetoothLeService.class).create().get().onBind(null));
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

	private void set(String item, Object value) {
		ConfigHelper.setSharePref(app, "setting", item, value);
	}

	private Object get(String item, int type) {
		return ConfigHelper.getSharePref(app, "setting", item, type);
	}

	/** The cloud stand-in with a signed-in account. */
	private void signedIn() throws Exception {
		server = new CloudServer(props);
		server.start();
		userId = server.addAccount("walker@example.com", "secret");
		set("CURRENT_USERID_ITEM", userId);
		set("CURRENT_REGID_ITEM", "walker@example.com");
		set("CURRENT_EMAIL_ITEM1", "walker@example.com");
	}

	/** What the stand-in answers to a GET of the named address with the user's id. */
	private String cloud(String key) {
		HttpUtil http = new HttpUtil();
		http.httpGetReq(props.getProperty(key) + "/" + userId);
		return http.httpResponseResult;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the band, the main looper and the cloud threads run until done is true. */
	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.call());
	}

	/** Opens the settings tab, taps the row and returns the page MainActivity opens for it. */
	private MainActivity open(int row) {
		MainActivity settings = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("dateType", "settings_item_key")).setup().get();
		idle();
		settings.findViewById(row).performClick();
		MainActivity page = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity())
				.setup().get();
		idle();
		return page;
	}

	private static Fragment page(MainActivity activity) {
		return activity.fragments.get(0);
	}

	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Taps the positive button of the latest dialog. */
	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The back button returns to the settings tab. */
	private static void returnsToSettings(MainActivity page, int back) {
		click(page, back);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("settings_item_key", next.getStringExtra("dateType"));
	}

	/** The shown view with this text, or null. */
	private static TextView shown(View view, String text) {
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
		returnsToSettings(page, R.id.btn_left1);
	}

	@Test
	public void helpShowsTheCompanyTextOpensTheTermsAndMailsSupport() {
		MainActivity page = open(R.id.setting_help);
		click(page, R.id.layout_about_us);
		assertTrue(page.findViewById(R.id.tv_company_info).isShown());
		assertEquals(app.getString(R.string.about_text), text(page, R.id.tv_company_info));
		click(page, R.id.btn_left);
		assertTrue(page.findViewById(R.id.layout_content).isShown());
		click(page, R.id.layout_terms_service);
		Intent terms = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals(props.getProperty("server.terms.service.address"), terms.getDataString());
		click(page, R.id.layout_contact_support);
		Intent mail = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + props.getProperty("server.support.email"), mail.getDataString());
		returnsToSettings(page, R.id.btn_left);
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() {
		MainActivity page = open(R.id.setting_about);
		assertEquals(AboutAppActivity.class, page(page).getClass());
		View screen = page.getWindow().getDecorView();
		assertTrue(shown(screen, "Version 1.0") != null && shown(screen, app.getString(R.string.app_name)) != null);
		shown(screen, app.getString(R.string.back)).performClick();
		assertEquals("settings_item_key", shadowOf(page).getNextStartedActivity().getStringExtra("dateType"));
	}
}
