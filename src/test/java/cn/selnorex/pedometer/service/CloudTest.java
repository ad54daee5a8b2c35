package cn.selnorex.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;
import cn.l28t.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.model.SportDataCache;
import stubs.cloud.CloudServer;

/** Sign-in, goals and the sport download against the cloud stand-in, as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	private Application app;
	private Properties props;
	private CloudServer server;
	private String userId;
	private final HttpUtil http = new HttpUtil();

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(app, R.raw.server);
		props = pu.getPropsObj();
		server = new CloudServer(props);
		server.start();
		userId = server.addAccount("walker@example.com", "secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** LoginActivity's sign-in request and parse. */
	private int signIn(HttpResDataService hrds, String password) {
		int status = http.httpReq("post", props.getProperty("server.login.address"),
				"account=walker@example.com&password=" + password);
		return hrds.commonParse(status, http.httpResponseResult, "2");
	}

	private String setting(String item) {
		return (String) ConfigHelper.getSharePref(app, "setting", item, 1);
	}

	@Test
	public void signInWithTheStoredPasswordKeepsTheAccount() {
		assertEquals(0, signIn(new HttpResDataService(app), "secret"));
		assertEquals(userId, setting("CURRENT_USERID_ITEM"));
		assertEquals("walker@example.com", setting("CURRENT_EMAIL_ITEM1"));
	}

	@Test
	public void signInWithAWrongPasswordIsRefused() {
		HttpResDataService hrds = new HttpResDataService(app);
		assertEquals(1, signIn(hrds, "guess"));
		assertEquals("1101", hrds.getResultCode());
		assertEquals("", setting("CURRENT_USERID_ITEM"));
	}

	@Test
	public void aGoalSetIsReadBack() {
		// TabGoalsActivity's upload, then LoginActivity's fetch
		String params = "personId=" + userId + "&stepsTarget=9000&distanceTarget=6"
				+ "&activeTimeTarget=45&caloriesTarget=400&sleepTarget=7";
		int status = http.httpReq("post", props.getProperty("server.goal.set") + "/" + userId, params);
		assertEquals(0, new HttpResDataService(app).commonParse(status, http.httpResponseResult, "7"));

		status = http.httpGetReq(props.getProperty("server.goal.get") + "/" + userId);
		assertEquals(0, new HttpResDataService(app).commonParse(status, http.httpResponseResult, "6"));
		assertEquals(9000, PublicData.cloud_goal_step);
		assertEquals(6, PublicData.cloud_goal_dis);
		assertEquals(45, PublicData.cloud_goal_activity);
		assertEquals(400, PublicData.cloud_goal_cal);
		assertEquals(7, PublicData.cloud_goal_sleep);
	}

	@Test
	public void theServersSportIsDownloadedIntoTheDatabase() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		server.addSportRecord(userId, today.replace("-", "") + "09", 1200, 50, 0.9);
		signIn(new HttpResDataService(app), "secret");

		Robolectric.buildService(DownloadSportDataService.class).create().startCommand(0, 1);
		Intent done = null;
		for (int i = 0; i < 500 && done == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			done = sent.isEmpty() ? null : sent.get(sent.size() - 1);
		}
		assertEquals(DownloadSportDataService.DOWNLOAD_DATA_OK, done.getAction());

		List<SportDataCache> hours = new DBService(app).getCacheDataByHours(today, today, new int[1]);
		assertEquals(1, hours.size());
		assertEquals(9, hours.get(0).sportDataHour);
		assertEquals(1200, hours.get(0).sportDataSteps);
		assertTrue(Math.abs(hours.get(0).sportDataDis - 0.9f) < 1e-6);
	}
}
