/*
 * Fetches the hourly sport of the last 32 days from the cloud and writes it into the database's
 * hourly sport cache in place of those days. onStartCommand works out the range as local day
 * counts and asks CloudDataService for type "2" data. CloudDataService answers on the main-thread
 * handler, which parses the body, broadcasts the outcome and stops the service. The day range is
 * kept in fields between the request and the answer.
 */
package cn.selnorex.pedometer.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import apps.utils.CommonUtil;
import apps.utils.TimesrUtils;
import cn.selnorex.pedometer.model.SportDataCache;

/**
 * Downloads the last month's sport, hour by hour, from the cloud into the sport cache of the
 * database, then broadcasts DOWNLOAD_SPORTDATA_OK, or DOWNLOAD_SPORTDATA_FAIL when the download
 * fails, and stops.
 */
public class DownloadSportDataService extends Service {
	public final static String TAG = DownloadSportDataService.class.getSimpleName();
	public final static String DOWNLOAD_DATA_FAIL = "cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_FAIL";
	public final static String DOWNLOAD_DATA_OK = "cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK";

	private CloudDataService cloudDataService = null;
	private DBService dbService;
	/**
	 * Days since 1970-01-01, set by onStartCommand and read back by parseData to choose which
	 * cached days are replaced.
	 */
	private long SynDate_Begin = 0l;
	private long SynDate_End = 0l;
	private Handler mHandler;

	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(DOWNLOAD_DATA_FAIL);
		intentfilter.addAction(DOWNLOAD_DATA_OK);
		return intentfilter;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbService = new DBService(getApplicationContext());
		// A Handler built without a looper belongs to the thread running onCreate, so parsing and
		// broadcasts happen there even though the request runs on its own thread. Any what other
		// than 0, including 4 for no network, broadcasts FAIL; stopSelf runs either way.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					parseData(cloudDataService.respondBody);
					sendBroadcast(new Intent(DOWNLOAD_DATA_OK));
				} else {
					Log.d(TAG, "download sport data failed: " + msg.obj);
					sendBroadcast(new Intent(DOWNLOAD_DATA_FAIL));
				}
				stopSelf();
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// days since 1970-01-01 of the local date, the last 31 days up to today
		int offset = TimeZone.getDefault().getRawOffset();
		// The raw offset leaves out daylight time. With +8 h, for example, 20:00 UTC already
		// counts as the next local day.
		SynDate_End = TimesrUtils.getUnixDate((System.currentTimeMillis() + offset) / 1000);
		// Today and the 31 days before it are 32 days, both ends inclusive.
		SynDate_Begin = SynDate_End - 31;
		if (cloudDataService == null) {
			cloudDataService = new CloudDataService(getApplicationContext(), mHandler);
		}
		// The server addresses and the signed-in user are read again on each start, before the
		// request.
		cloudDataService.setData();
		cloudDataService.getCloudSportData(day(SynDate_Begin) + " 00:00:00",
				day(SynDate_End) + " 23:59:59", "2");
		return super.onStartCommand(intent, flags, startId);
	}

	/** Keeps the hours of the answer ("hours" yyyyMMddHH) in the cache for the days asked. */
	private void parseData(String respondBody) {
		try {
			JSONObject jsonObj = new JSONObject(respondBody);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			List<SportDataCache> list = new ArrayList<SportDataCache>();
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				String hours = json.getString("hours");
				// A key of 10 characters splits into a yyyyMMdd day and a two-digit hour; any
				// other length is skipped.
				if (hours.length() == 10) {
					long date = TimesrUtils.getUnixDate(sdf.parse(hours.substring(0, 8)).getTime() / 1000);
					list.add(new SportDataCache(date, Integer.parseInt(hours.substring(8)),
							json.getInt("steps"), json.getInt("cal"), (float) json.getDouble("dist")));
				}
			}
			// The old rows of the whole range are deleted before the list is inserted, so a day
			// with no hours in the answer ends up empty.
			dbService.upDateSportsCacheData(list, day(SynDate_Begin), day(SynDate_End));
			// servertime is read as unix seconds; -1 stands for its absence.
			long serverCurDate = jsonObj.has("servertime")
					? TimesrUtils.getUnixDate(jsonObj.getLong("servertime")) : -1;
			CommonUtil.setSynSportDateToLocal(getApplicationContext(), SynDate_Begin, SynDate_End,
					serverCurDate);
		} catch (JSONException | ParseException e) {
			// The cache is only changed once the whole array has parsed, so a bad answer leaves it
			// as it was.
			Log.w(TAG, "sport data not read: " + e);
		}
	}

	/** "yyyy-MM-dd" of a day count. */
	private static String day(long days) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Day 1 formats as "1970-01-02"; GMT keeps the local zone from shifting the date.
		return sdf.format(new Date(days * 24 * 3600 * 1000));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
