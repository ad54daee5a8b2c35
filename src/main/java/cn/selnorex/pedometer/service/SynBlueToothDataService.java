package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.NumberUtils;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;

import cn.l28t.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportDataCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Syncs what the bound band has counted into the database: its steps hour by hour into the sport
 * cache (and on to the cloud, which the chart pages and the next sign-in read), then its sleep
 * marks into tb_sleep (and each night on to the cloud, which the sleep pages read).
 * MyPushMsgService starts it in the background while auto sync is on; it connects, reads both,
 * stores them, drops the link and stops. While it runs (isInAutoSynMode) the screens leave the
 * band's answers to it.
 */
public class SynBlueToothDataService extends Service {
	private static final String TAG = "SynBlueToothDataService";

	/**
	 * This is static so the screens can read it without a reference to the service.
	 */
	public static boolean isInAutoSynMode = false;

	// Reads: the steps counted per hour, then the sleep marks; each list ends with its ack.
	private static final byte[] READ_STEPS = { 0x6E, 0x01, 0x50, 0x01, (byte) 0x8F };
	private static final byte[] READ_SLEEP = { 0x6E, 0x01, 0x51, 0x01, (byte) 0x8F };

	private BluetoothLeService mBluetoothLeService;
	private String mDeviceAddress;
	private boolean mIsBind = false;
	private boolean mReading = false;
	private final List<SportDataCache> mSteps = new ArrayList<SportDataCache>();
	private final List<SleepData> mSleeps = new ArrayList<SleepData>();
	private String mFirstDay;
	private String mLastDay;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			mBluetoothLeService.connect(mDeviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				// mReading keeps a second service discovery from sending the read again in the
				// same run.
				if (!mReading && mBluetoothLeService != null) {
					mReading = true;
					mBluetoothLeService.sendDataToPedometer(READ_STEPS);
				}
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
				parseBytesArray(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA));
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)
					|| BluetoothLeService.ACTION_GATT_TIMEOUT.equals(action)) {
				// Link lost or the band silent: what is stored so far stays.
				Log.d(TAG, "sync ends early: " + action);
				finish();
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while a sync is running is ignored.
		if (!mIsBind) {
			mDeviceAddress = (String) ConfigHelper.getSharePref(this, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
			// No band is bound (unbinding stores ""). The service stops before any flag is set or
			// anything is bound.
			if (mDeviceAddress == null || "".equals(mDeviceAddress)) {
				stopSelf();
				return START_NOT_STICKY;
			}
			// The flags are raised before binding, so the screens leave the band alone from the
			// first byte.
			isInAutoSynMode = true;
			PublicData.isSynningSportData = true;
			mIsBind = true;
			// Each run starts from empty lists and no day range.
			mReading = false;
			mSteps.clear();
			mSleeps.clear();
			mFirstDay = null;
			mLastDay = null;
			registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
			bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// finish does its work only while mIsBind is set, so calling it again after a sync ends
		// only stops the service.
		finish();
		super.onDestroy();
	}

	/** Drops the link and hands the band back to the screens. */
	private void finish() {
		if (mIsBind) {
			// The receiver goes first, so no band broadcast is handled while the link is torn
			// down.
			unregisterReceiver(mGattUpdateReceiver);
			if (mBluetoothLeService != null) {
				mBluetoothLeService.close();
			}
			unbindService(mServiceConnection);
			mIsBind = false;
			PublicData.isSynningSportData = false;
			isInAutoSynMode = false;
		}
		stopSelf();
	}

	private void parseBytesArray(byte[] b) {
		// Frames that do not start with 0x6E are ignored.
		if (b == null || b[0] != 0x6E) {
			return;
		}
		Log.d(TAG, "band: " + NumberUtils.bytes2HexString(b));
		if (b.length == 15 && b[2] == 0x50) {
			// year lo/hi, month, day, hour, then steps, metres and kcal, low byte first
			Calendar hour = Calendar.getInstance();
			hour.clear();
			// The band sends months 1 to 12 and Calendar counts from 0. The year bytes E9 07 give
			// 233 + 7 × 256 = 2025.
			hour.set(u16(b, 3), b[5] - 1, b[6], b[7], 0);
			String day = new SimpleDateFormat("yyyy-MM-dd").format(hour.getTime());
			// Days in "yyyy-MM-dd" sort as text, so compareTo finds the first and last day read.
			if (mFirstDay == null || day.compareTo(mFirstDay) < 0) {
				mFirstDay = day;
			}
			if (mLastDay == null || day.compareTo(mLastDay) > 0) {
				mLastDay = day;
			}
			// SportDataCache takes steps, then kcal, then metres, so the kcal at 12 is passed
			// before the metres at 10.
			mSteps.add(new SportDataCache(DBService.dayOf(hour), b[7], u16(b, 8), u16(b, 12), u16(b, 10)));
		} else if (b.length == 9 && b[2] == 0x51) {
			// type, then the band's wall-clock seconds, low byte first
			long time = (u16(b, 4) | (long) u16(b, 6) << 16);
			mSleeps.add(new SleepData(-1, b[3], time));
		} else if (b.length == 6 && b[2] == 0x01 && b[3] == 0x50) {
			// When no hours were read, nothing is stored or sent, but the sleep read still
			// follows.
			if (!mSteps.isEmpty()) {
				new DBService(this).upDateSportsCacheData(mSteps, mFirstDay, mLastDay);
				uploadSteps(new ArrayList<SportDataCache>(mSteps));
			}
			// Sleep is only asked for once the steps list has been acknowledged.
			mBluetoothLeService.sendDataToPedometer(READ_SLEEP);
		} else if (b.length == 6 && b[2] == 0x01 && b[3] == 0x51) {
			// The sleep marks are stored even when the list is empty. The service then ends the
			// sync.
			new DBService(this).saveSleepDataList(mSleeps);
			uploadSleep(mSleeps);
			Log.d(TAG, "synced " + mSteps.size() + " hours, " + mSleeps.size() + " sleep marks");
			finish();
		}
	}

	/** Sends the hours read to the cloud as {"personId", "data": [{"hours": yyyyMMddHH, steps, cal, dist}]}. */
	private void uploadSteps(List<SportDataCache> steps) {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		day.setTimeZone(TimeZone.getTimeZone("GMT"));
		final JSONObject body = new JSONObject();
		try {
			JSONArray data = new JSONArray();
			for (SportDataCache hour : steps) {
				data.put(new JSONObject()
						.put("hours", day.format(new Date(hour.sportDataDate * 86400000L))
								+ String.format("%02d", hour.sportDataHour))
						.put("steps", hour.sportDataSteps).put("cal", hour.sportDataCal).put("dist", hour.sportDataDis));
			}
			body.put("personId", ConfigHelper.getCommonSharePref(this, "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING))
					.put("data", data);
		} catch (JSONException e) {
			return;
		}
		post("server.upload.sport.data", body);
	}

	/**
	 * Sends each night the band marked, from bed (16) to up (17), as AddSleepActivity sends one:
	 * wall-clock milliseconds, and minutes of light and deep sleep as DataService reads the marks
	 * (the up mark closing the last stage), from bed to the first sleep stage (sleepDuration) and
	 * awake otherwise, with the wakings between two sleep stages.
	 */
	private void uploadSleep(List<SleepData> marks) {
		// Marks before the first bed mark are skipped. A new bed mark drops a night that was never
		// closed. Marks after the last up mark are not sent.
		List<SleepData> night = null;
		for (SleepData mark : marks) {
			if (mark.sleep_type == 16) {
				night = new ArrayList<SleepData>();
			}
			if (night == null) {
				continue;
			}
			// The copy holds milliseconds. The marks passed in keep the band's seconds.
			night.add(new SleepData(mark.id, mark.sleep_type, mark.sleep_time_stamp * 1000));
			if (mark.sleep_type != 17) {
				continue;
			}
			long bed = night.get(0).sleep_time_stamp;
			long up = mark.sleep_time_stamp * 1000;
			long asleep = up;
			int wakings = 0;
			JSONArray details = new JSONArray();
			try {
				for (int i = 0; i < night.size(); i++) {
					SleepData m = night.get(i);
					// asleep is the first light or deep mark. If there is none, it stays at up and
					// the whole night counts as falling asleep.
					if ((m.sleep_type == 0 || m.sleep_type == 1) && asleep == up) {
						asleep = m.sleep_time_stamp;
					}
					// The up mark (17) always ends night, so any 2 before it has a next mark.
					if (m.sleep_type == 2 && asleep < m.sleep_time_stamp && night.get(i + 1).sleep_type < 2) {
						wakings++;
					}
					details.put(new JSONObject().put("startTime", m.sleep_time_stamp).put("status", m.sleep_type));
				}
				Map<String, List<SleepTime>> spans = DataService.getOneDaySleepTimeList2(night);
				long light = DataService.totalLightSleep(spans) / 60000;
				long deep = DataService.totalDeepSleep(spans) / 60000;
				// Bed 23:00 and up 07:00 give 480 minutes. If asleep is at 23:20, that is 20
				// minutes. With light 300 and deep 120, awake comes to 480 − 20 − 300 − 120 = 40.
				long total = (up - bed) / 60000;
				long fallAsleep = (asleep - bed) / 60000;
				post("server.upload.sleep.data", new JSONObject()
						.put("personId", ConfigHelper.getCommonSharePref(this, "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING))
						.put("deviceType", "L11").put("startTime", bed).put("endTime", up)
						.put("sleepDuration", fallAsleep).put("awakeDuration", total - fallAsleep - light - deep)
						.put("lightDuration", light).put("deepDuration", deep).put("totalDuration", total)
						.put("awakeCount", wakings).put("dataType", 0).put("details", details));
			} catch (JSONException e) {
				Log.e(TAG, "night not sent", e);
			}
			// After a night is sent, marks up to the next bed mark are skipped.
			night = null;
		}
	}

	/** Posts the body to the server address of the key, off the main thread. */
	private void post(String key, final JSONObject body) {
		PropertiesUtil pu = new PropertiesUtil();
		// The server addresses come from the raw server properties, one per key.
		pu.initResRawPropFile(this, R.raw.server);
		final String url = pu.getPropsObj().getProperty(key);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The answer is only logged. A failed post is not retried.
				Log.d(TAG, url + ": " + new HttpUtil().httpPostWithJSON(url, body.toString()));
			}
		}).start();
	}

	private static int u16(byte[] b, int at) {
		// Low byte first: 34 12 gives 0x1234.
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
	}
}
