/*
 * Runs the app's cloud calls against a local CloudServer configured from the raw server
 * properties, with one account created per test. The sign-in is sent and parsed as LoginActivity
 * does, and only then does the download service start. The test polls for the service's last
 * broadcast and reads the stored hourly record back from the database.
 */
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

import apps.utils.HttpUtil;
import apps.utils.PropertiesUtil;
import cn.l28t.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.model.SportDataCache;
import stubs.cloud.CloudServer;

/** The sport download from the cloud stand-in, after the sign-in, as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	private Application app;
	private Properties props;
	private CloudServer server;
	private String userId;
	/**
	 * Keeps the last response body in httpResponseResult, so each request's body must be read
	 * before the next request.
	 */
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
		// The response body parsed together with its HTTP status.
		return hrds.commonParse(status, http.httpResponseResult, "2");
	}

	@Test
	public void theServersSportIsDownloadedIntoTheDatabase() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The hour stamp is the local date with hour 09, stored as 1200 steps, 50 kcal and 0.9
		// distance.
		server.addSportRecord(userId, today.replace("-", "") + "09", 1200, 50, 0.9);
		// The sign-in comes before the download, which runs as the signed-in user.
		signIn(new HttpResDataService(app), "secret");

		Robolectric.buildService(DownloadSportDataService.class).create().startCommand(0, 1);
		Intent done = null;
		// Polls for up to about 5 seconds and keeps the most recent broadcast, which has to be the
		// finish signal.
		for (int i = 0; i < 500 && done == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			done = sent.isEmpty() ? null : sent.get(sent.size() - 1);
		}
		assertEquals(DownloadSportDataService.DOWNLOAD_DATA_OK, done.getAction());

		// Today's range on both ends, so only today's hours come back.
		List<SportDataCache> hours = new DBService(app).getCacheDataByHours(today, today, new int[1]);
		assertEquals(1, hours.size());
		assertEquals(9, hours.get(0).sportDataHour);
		assertEquals(1200, hours.get(0).sportDataSteps);
		// Compared with a tolerance, since the distance is held as a float.
		assertTrue(Math.abs(hours.get(0).sportDataDis - 0.9f) < 1e-6);
	}
}
