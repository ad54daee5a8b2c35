/*
 * Follows one sync from the band to the pages. The band stub holds 1500 steps and one sleep stage;
 * SynBlueToothDataService reads them through a bound BluetoothLeService into DBService, and
 * MainActivity shows the day's steps and distance. The test then polls the cloud stub, built from
 * the app's own server.properties, for those hours. With the local sport cache emptied, the day
 * page must show them from there. Last, the night's single sleep point is read from the sleep
 * table.
 */
package cn.selnorex.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;
import cn.l28t.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.activity.MainActivity;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportDataCache;
import stubs.band.Band;
import stubs.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SynBlueToothDataServiceTest {

	@Test
	public void theBandsStepsAndSleepAreStoredAndShowOnTheDayPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(app, R.raw.server);
		CloudServer server = new CloudServer(pu.getPropsObj());
		server.start();
		String userId = server.addAccount("walker@example.com", "secret");
		// Saves the new account's id as the signed-in user's, so the uploads and queries are made
		// for that account.
		ConfigHelper.setSharePref(app, "setting", "CURRENT_USERID_ITEM", userId);
		Band band = new Band();
		// Both walks land in one hour, as the single cached row below shows.
		band.walk(1200);
		band.walk(300);
		band.sleepStage(1);
		ConfigHelper.setSharePref(app, "setting", "MAC_KEY", Band.ADDRESS);
		ServiceController<BluetoothLeService> le = Robolectric.buildService(BluetoothLeService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				le.get().onBind(null));

		Robolectric.buildService(SynBlueToothDataService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(SynBlueToothDataService.isInAutoSynMode);
		assertFalse(PublicData.isSynningSportData);
		Calendar now = band.now();
		// Today and the hour come from band.now(), the time the records are expected to carry.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
		List<SportDataCache> hours = new DBService(app).getCacheDataByHours(today, today, new int[1]);
		assertEquals(1, hours.size());
		assertEquals(now.get(Calendar.HOUR_OF_DAY), hours.get(0).sportDataHour);
		// the sports tab shows today's steps, and the distance the band counted (1058 m at 170 cm)
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("dateType", "")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1500", ((TextView) main.findViewById(R.id.tv_sports_steps)).getText().toString());
		// The 1058 m is shown in km to two decimal places.
		assertEquals("1.06 km", ((TextView) main.findViewById(R.id.tv_sports_distance)).getText().toString());
		// the hours went on to the cloud, from which the step day page shows them
		String hour = new SimpleDateFormat("yyyyMMddHH").format(now.getTime());
		HttpUtil http = new HttpUtil();
		// Polls up to 500 times, 10 ms apart, until the answer for that hour holds 1500, since the
		// upload may land after the sync returns.
		for (int i = 0; i < 500 && !http.httpResponseResult.contains("1500"); i++) {
			Thread.sleep(10);
			http.httpReq("post", pu.getPropsObj().getProperty("server.sport.data"),
					"personId=" + userId + "&startTime=" + hour + "&endTime=" + hour + "&type=0");
		}
		new DBService(app).delAllSportsCacheData();
		MainActivity day = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("dateType", "1101")).setup().get();
		// Loops while the page's loading dialog is showing, idling the looper so the answer is
		// handled, for at most 500 × 10 ms = 5 s.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Stopped before asserting, so a failure does not leave the port held.
		server.stop();
		assertEquals("1500", ((TextView) day.findViewById(R.id.common_day_tv_left01)).getText().toString());
		// a night runs from noon to noon
		if (now.get(Calendar.HOUR_OF_DAY) >= 12) {
			now.add(Calendar.DATE, 1);
		}
		List<SleepData> night = new DBService(app).getSleepDataList(now);
		// This is the one stage the band gave, type 1.
		assertEquals(1, night.size());
		assertEquals(1, night.get(0).sleep_type);
	}
}
