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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import cn.l28t.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.activity.MainActivity;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportDataCache;
import stubs.band.Band;

@RunWith(RobolectricTestRunner.class)
public class SynBlueToothDataServiceTest {

	@Test
	public void theBandsStepsAndSleepAreStored() {
		Application app = RuntimeEnvironment.getApplication();
		Band band = new Band();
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
		String today = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
		List<SportDataCache> hours = new DBService(app).getCacheDataByHours(today, today, new int[1]);
		assertEquals(1, hours.size());
		assertEquals(now.get(Calendar.HOUR_OF_DAY), hours.get(0).sportDataHour);
		// the sports tab shows today's steps, and the distance the band counted (1058 m at 170 cm)
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("dateType", "")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1500", ((TextView) main.findViewById(R.id.tv_sports_steps)).getText().toString());
		assertEquals("1.06 km", ((TextView) main.findViewById(R.id.tv_sports_distance)).getText().toString());
		// a night runs from noon to noon
		if (now.get(Calendar.HOUR_OF_DAY) >= 12) {
			now.add(Calendar.DATE, 1);
		}
		List<SleepData> night = new DBService(app).getSleepDataList(now);
		assertEquals(1, night.size());
		assertEquals(1, night.get(0).sleep_type);
	}
}
